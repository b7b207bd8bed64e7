/*
 * Holds five timing values, each guarded by its own lock object so that readers and writers of
 * different fields do not wait on each other. The start, pause and buffered accessors also
 * synchronize on the instance, so those three fields do contend with each other.
 */
package ir.tapsell.plus;

/**
 * Thread safe timings variables
 */

public final class ThreadSafeTimings {
    private long startTime = 0;
    private int count = 0;
    private long endTime = 0;
    private long pauseTime = 0;
    private long bufferedTime = 0;

    /**
     * Per-field locks make each long read and write atomic and visible across threads. Nothing
     * spans two fields, though, so reading start time and then end time can mix values from
     * different updates.
     */
    private final Object startTimeLock = new Object();
    private final Object countLock = new Object();
    private final Object endTimeLock = new Object();
    private final Object pauseTimeLock = new Object();
    private final Object bufferedTimeLock = new Object();

    public final int getCount() {
        synchronized (countLock) {
            return count;
        }
    }

    public final synchronized long getBufferedTime() {
        synchronized (bufferedTimeLock) {
            return bufferedTime;
        }
    }

    public final synchronized long getPauseTime() {
        synchronized (pauseTimeLock) {
            return pauseTime;
        }
    }

    public final synchronized long getStartTime() {
        synchronized (startTimeLock) {
            return startTime;
        }
    }

    public final long getEndTime() {
        synchronized (endTimeLock) {
            return endTime;
        }
    }

    public final synchronized void setBufferedTime(long bufferedTime) {
        synchronized (bufferedTimeLock) {
            this.bufferedTime = bufferedTime;
        }
    }

    public final synchronized void setPauseTime(long pauseTime) {
        synchronized (pauseTimeLock) {
            this.pauseTime = pauseTime;
        }
    }

    public final synchronized void setStartTime(long startTime) {
        synchronized (startTimeLock) {
            this.startTime = startTime;
        }
    }

    /**
     * A get followed by a set is not atomic, so concurrent increments made through this pair can
     * lose counts.
     */
    public final void setCount(int count) {
        synchronized (countLock) {
            this.count = count;
        }
    }

    public final void setEndTime(long endTime) {
        synchronized (endTimeLock) {
            this.endTime = endTime;
        }
    }
}
