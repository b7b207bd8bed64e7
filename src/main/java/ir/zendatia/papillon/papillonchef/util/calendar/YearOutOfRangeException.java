/*
 * Unchecked exception, built with or without a message, for reporting a year value out of range.
 */
package ir.zendatia.papillon.papillonchef.util.calendar;

public class YearOutOfRangeException extends RuntimeException {
    public YearOutOfRangeException() {
    }

    public YearOutOfRangeException(String message) {
        super(message);
    }
}
