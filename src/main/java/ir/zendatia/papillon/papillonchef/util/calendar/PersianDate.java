/*
 * An immutable Persian year, month and day, stored without range checks, with month names looked
 * up in a fixed twelve-entry table.
 */
package ir.zendatia.papillon.papillonchef.util.calendar;

/**
 * A date of the Persian (solar hijri) calendar; month 1 is Farvardin.
 */
public class PersianDate {
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final int year;
    private final int month;
    private final int dayOfMonth;

    public PersianDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public String getMonthName() {
        // Month 1 maps to index 0. A month outside 1 to 12 throws ArrayIndexOutOfBoundsException,
        // because the constructor accepts any int.
        return MONTH_NAMES[month - 1];
    }
}
