/*
 * An immutable Gregorian year, month and day. The three ints are stored without any range check.
 */
package ir.zendatia.papillon.papillonchef.util.calendar;

import java.util.Calendar;

/**
 * A Gregorian date; month 1 is January.
 */
public class CivilDate {
    private final int year;
    private final int month;
    private final int dayOfMonth;

    public CivilDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public CivilDate(Calendar calendar) {
        // Calendar.MONTH counts from 0, so adding 1 gives the month this class uses: March (MONTH
        // 2) becomes 3.
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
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
}
