/*
 * Interface reporting whether a timer has expired, is active or is paused.
 */
package ir.tapsell.plus;

public interface TimerState {
    boolean hasExpired();

    boolean isActive();

    boolean isPaused();
}
