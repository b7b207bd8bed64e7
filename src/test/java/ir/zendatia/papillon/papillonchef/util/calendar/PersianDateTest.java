/*
 * Checks DateConverter's Gregorian to Persian conversion around the Persian new year and Esfand's
 * leap day, on dates from 1979 to 2025. Also checks Persian month names, and that NumberFormatter
 * puts Persian digits in numbers and strings.
 */
package ir.zendatia.papillon.papillonchef.util.calendar;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ir.tapsell.plus.NumberFormatter;

import org.junit.Test;

/**
 * Dates older than two weeks are shown as Persian calendar dates in Persian digits.
 */
public class PersianDateTest {

    private static String persian(int year, int month, int day) {
        // GregorianCalendar counts months from zero, so month - 1 turns persian(2024, 3, 20) into
        // 20 March 2024.
        PersianDate d = DateConverter.civilToPersian(new CivilDate(new GregorianCalendar(year, month - 1, day)));
        return d.getYear() + "/" + d.getMonth() + "/" + d.getDayOfMonth();
    }

    @Test
    public void gregorianDatesConvertToPersian() {
        // 20 March 2024 opens 1403, so the day before is the last day of 1402, whose Esfand ends
        // on day 29.
        assertEquals("1403/1/1", persian(2024, 3, 20));
        assertEquals("1402/12/29", persian(2024, 3, 19));
        // 1403 is a leap year: Esfand has 30 days.
        assertEquals("1403/12/30", persian(2025, 3, 20));
        assertEquals("1404/1/1", persian(2025, 3, 21));
        assertEquals("1357/11/22", persian(1979, 2, 11));
        assertEquals("1378/10/11", persian(2000, 1, 1));
        assertEquals("1399/6/31", persian(2020, 9, 21));
        assertEquals("1399/7/1", persian(2020, 9, 22));
    }

    @Test
    public void monthNamesAndDigitsArePersian() {
        Calendar c = new GregorianCalendar(2024, Calendar.MARCH, 20);
        PersianDate d = DateConverter.civilToPersian(new CivilDate(c));
        assertEquals("فروردین", d.getMonthName());
        // The three-int CivilDate constructor takes March as 3, not 2: 19 March 2024 gives Esfand,
        // as the string at the top of the first test does.
        assertEquals("اسفند", DateConverter.civilToPersian(new CivilDate(2024, 3, 19)).getMonthName());
        assertEquals("۱۴۰۳", NumberFormatter.format(d.getYear()));
        // convertDigits changes only the digits, so the dots between them stay.
        assertEquals("نسخه ۳.۵.۳", "نسخه " + NumberFormatter.convertDigits("3.5.3"));
        assertEquals("۰", NumberFormatter.format(0));
    }
}
