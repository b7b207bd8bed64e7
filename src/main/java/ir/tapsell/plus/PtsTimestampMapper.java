package ir.tapsell.plus;

/**
 * Maps microsecond and 33-bit 90 kHz timestamps onto a common timebase, using an offset taken
 * from the first timestamp that is adjusted.
 */
public final class PtsTimestampMapper {

    /**
     * Read only when the first timestamp is 9223372036854775806, and it must hold a value for the
     * adjusting thread.
     */
    private final ThreadLocal threadTimestamp;
    /**
     * -9223372036854775807 means the offset is not yet fixed. After reset(Long.MAX_VALUE) it is 0,
     * and timestamps pass through unchanged.
     */
    private long timeOffset;
    private long lastUnadjusted;
    private long lastTimestamp;

    /**
     * Constructs a mapper whose first timestamp is zero. The argument is not used.
     */
    public PtsTimestampMapper(long lastTimestamp) {
        threadTimestamp = new ThreadLocal();
        reset(0L);
    }

    /**
     * Offsets a microsecond timestamp. The first call fixes the offset so that the given
     * timestamp maps to the first timestamp; if that is 9223372036854775806, the first timestamp
     * is taken from the calling thread instead.
     *
     * @param timestamp The value, in microseconds.
     * @return The shifted timestamp, in microseconds.
     */
    public final synchronized long adjustClock(long timestamp) {
        if (!isInitialized()) {
            long firstTimestamp = lastTimestamp;
            if (firstTimestamp == 9223372036854775806L) {
                Long l = (Long) threadTimestamp.get();
                if (l == null) {
                    // With no value set on this thread, this throws a NullPointerException.
                    throw null;
                }
                firstTimestamp = ((long) l.longValue());
            }
            timeOffset = firstTimestamp - timestamp;
            // Wakes threads waiting on this mapper for the offset to be fixed.
            notifyAll();
        }
        lastUnadjusted = timestamp;
        return timestamp + timeOffset;
    }

    /**
     * Converts a 90 kHz timestamp to microseconds and offsets it. The 33-bit wraparound is undone
     * by choosing the cycle closest to the last unadjusted timestamp.
     *
     * @param timestampUs The value to convert, in 90 kHz ticks.
     * @return The shifted timestamp, in microseconds, or -9223372036854775807 if unset.
     */
    public final synchronized long adjustTimestamp(long timestampUs) {
        if (timestampUs == -9223372036854775807L) {
            return -9223372036854775807L;
        }
        long lastUnadjustedUs = lastUnadjusted;
        if (lastUnadjustedUs != -9223372036854775807L) {
            // 8589934592 ticks is one 33-bit cycle, and adding half a cycle makes the division
            // round to the nearest cycle. Example: last 0 µs and input 8589934000 give the
            // candidates -592 and 8589934000, so -592 is chosen.
            long lastPtsTicks = (lastUnadjustedUs * 90000) / 1000000L;
            long wrapCount = (lastPtsTicks + 4294967296L) / 8589934592L;
            long unwrappedPtsPreviousCycleTicks = ((wrapCount - 1) * 8589934592L) + timestampUs;
            long unwrappedPtsCurrentCycleTicks = (wrapCount * 8589934592L) + timestampUs;
            if (Math.abs(unwrappedPtsPreviousCycleTicks - lastPtsTicks)
                    < Math.abs(unwrappedPtsCurrentCycleTicks - lastPtsTicks)) {
                timestampUs = unwrappedPtsPreviousCycleTicks;
            } else {
                timestampUs = unwrappedPtsCurrentCycleTicks;
            }
        }
        // 90000 ticks equal 1,000,000 µs.
        return adjustClock((timestampUs * 1000000L) / 90000);
    }

    /**
     * Returns the first timestamp, or -9223372036854775807 if it is one of the special values
     * {@link Long#MAX_VALUE} or 9223372036854775806.
     *
     * @return The value, in microseconds.
     */
    public final synchronized long getFirstTimestamp() {
        long j = lastTimestamp;
        if (j == Long.MAX_VALUE || j == 9223372036854775806L) {
            j = -9223372036854775807L;
        }
        return j;
    }

    /**
     * Returns the last adjusted timestamp, or the first timestamp if nothing was adjusted yet.
     *
     * @return The value, in microseconds.
     */
    public final synchronized long getCurrentTimestamp() {
        if (lastUnadjusted != -9223372036854775807L) {
            return lastUnadjusted + timeOffset;
        }
        return getFirstTimestamp();
    }

    /**
     * Returns the current offset.
     *
     * @return The offset.
     */
    public final synchronized long getOffset() {
        return timeOffset;
    }

    /**
     * Resets the {@link PtsTimestampMapper} to the given {@code firstTimestamp}.
     *
     */
    public final synchronized void reset(long firstTimestamp) {
        lastTimestamp = firstTimestamp;
        // A first timestamp of Long.MAX_VALUE means no offset at all. Any other value waits for
        // the first adjusted timestamp.
        timeOffset = firstTimestamp == Long.MAX_VALUE ? 0 : -9223372036854775807L;
        lastUnadjusted = -9223372036854775807L;
    }

    /**
     * Returns whether this mapper has been initialized yet.
     *
     * @return Whether this mapper has been initialized.
     */
    public final boolean isInitialized() {
        synchronized (this) {
            if (timeOffset != -9223372036854775807L) {
                return true;
            }
            return false;
        }
    }
}
