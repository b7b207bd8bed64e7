package ir.tapsell.plus;

/**
 * Persian ordinal words.
 */
public abstract class PersianOrdinals {
    private static final String[] ORDINALS = {"اول", "دوم", "سوم", "چهارم", "پنجم", "ششم", "هفتم", "هشتم", "نهم", "دهم"};

    /**
     * 1 gives "اول", 3 gives "سوم"; past ten the digits get the suffix, 12 gives "۱۲م".
     */
    public static String a(int n) {
        if (n >= 1 && n <= ORDINALS.length)
            return ORDINALS[n - 1];
        return NumberFormatter.format(n) + "م";
    }
}
