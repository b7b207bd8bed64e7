/*
 * Unchecked exception, built with or without a message, for reporting a month value out of range.
 */
package ir.zendatia.papillon.papillonchef.util.calendar;

public class MonthOutOfRangeException extends RuntimeException{
    public MonthOutOfRangeException() {
    }

    public MonthOutOfRangeException(String message) {
        super(message);
    }
}
