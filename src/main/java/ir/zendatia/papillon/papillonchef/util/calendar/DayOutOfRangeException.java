/*
 * Unchecked exception, built with or without a message, for reporting a day value out of range.
 */
package ir.zendatia.papillon.papillonchef.util.calendar;

public class DayOutOfRangeException extends RuntimeException{

    public DayOutOfRangeException() {
    }

    public DayOutOfRangeException(String message) {
        super(message);
    }
}
