package ir.zendatia.papillon.papillonchef.util.calendar;

/**
 * Gregorian to Persian dates through the Julian day number. Persian leap years follow the
 * astronomical calendar's table of break years, valid for Persian years -61 to 3177.
 */
public class DateConverter {

    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    public static PersianDate civilToPersian(CivilDate civil) {
        int jdn = civilToJdn(civil.getYear(), civil.getMonth(), civil.getDayOfMonth());
        int persianYear = civil.getYear() - 621;
        int[] leapAndMarch = persianYearInfo(persianYear);
        int k = jdn - civilToJdn(civil.getYear(), 3, leapAndMarch[1]);
        if (k >= 0) {
            if (k <= 185) {
                return new PersianDate(persianYear, 1 + k / 31, k % 31 + 1);
            }
            k -= 186;
        } else {
            // Before Farvardin 1: the date belongs to the last months of the year before.
            persianYear -= 1;
            k += 179;
            if (leapAndMarch[0] == 1) k += 1;
        }
        return new PersianDate(persianYear, 7 + k / 30, k % 30 + 1);
    }

    /**
     * Returns {years since the last leap year (0 for a leap year), the March day of Farvardin 1 in
     * the Gregorian year persianYear + 621}.
     */
    private static int[] persianYearInfo(int persianYear) {
        if (persianYear < BREAKS[0] || persianYear >= BREAKS[BREAKS.length - 1])
            throw new YearOutOfRangeException("Persian year " + persianYear);
        int gregorianYear = persianYear + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (persianYear < jm) break;
            leapJ += jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = persianYear - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) leapJ += 1;
        int leapG = gregorianYear / 4 - (gregorianYear / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33;
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1) leap = 4;
        return new int[]{leap, march};
    }

    private static int civilToJdn(int year, int month, int day) {
        int d = (year + (month - 8) / 6 + 100100) * 1461 / 4
                + (153 * ((month + 9) % 12) + 2) / 5
                + day - 34840408;
        return d - (year + 100100 + (month - 8) / 6) / 100 * 3 / 4 + 752;
    }
}
