/*
 * Declares three time readings: wall-clock milliseconds, elapsed realtime and a nanosecond
 * counter.
 */
package ir.tapsell.plus;

public interface Clock2 {
    long currentTimeMillis();

    long elapsedRealtime();

    long nanoTime();
}
