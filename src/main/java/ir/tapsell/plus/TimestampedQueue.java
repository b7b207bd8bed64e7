package ir.tapsell.plus;

import com.google.android.exoplayer2.util.Assertions;
import java.util.Arrays;

/**
 * A queue of values with timestamps. Adding a value whose timestamp is not later than the last
 * queued one clears the queue first.
 */
public final class TimestampedQueue {

    /**
     * Circular buffer. head is the index of the oldest entry, and entries run from head for size
     * slots, wrapping at values.length.
     */
    private int head;
    private int size;
    private long[] timestamps = new long[10];
    private Object[] values = new Object[10];

    /** The argument is ignored; the queue starts with room for ten values and grows as needed. */
    public TimestampedQueue(int initialCapacity) {
    }

    /** Returns the size of the queue. */
    public synchronized int size() {
        return size;
    }

    /** Clears the queue. */
    public synchronized void clear() {
        head = 0;
        size = 0;
        Arrays.fill(values, null);
    }

    /**
     * Adds a new value to the queue.
     *
     * @param timestamp The timestamp of the value to be added.
     * @param value The value to be added.
     */
    public synchronized void add(long timestamp, Object value) {
        if (size > 0) {
            // Index of the newest entry. For example, head 8, size 4 and length 10 give (8+4-1)%10
            // = 1.
            int lastIndex = (head + size - 1) % values.length;
            // An equal timestamp also clears the queue, so queued timestamps are always strictly
            // increasing from head.
            if (timestamp <= timestamps[lastIndex]) {
                // The incoming sample must be later than all samples currently in the queue. Discard all
                // previous samples from the queue before inserting the incoming sample.
                clear();
            }
        }
        int capacity = values.length;
        // When full, capacity doubles and the ring is unrolled so the oldest entry lands at index
        // 0. For example, with capacity 10 and head 7, slots 7..9 are copied first, then slots
        // 0..6.
        if (size >= capacity) {
            int newCapacity = capacity * 2;
            long[] newTimestamps = new long[newCapacity];
            Object[] newValues = new Object[newCapacity];
            int length = capacity - head;

            System.arraycopy(timestamps, head, newTimestamps, 0, length);
            System.arraycopy(values, head, newValues, 0, length);
            if (head > 0) {
                System.arraycopy(timestamps, 0, newTimestamps, length, head);
                System.arraycopy(values, 0, newValues, length, head);
            }

            timestamps = newTimestamps;
            values = newValues;
            head = 0;
        }
        int tail = (head + size) % values.length;
        timestamps[tail] = timestamp;
        values[tail] = value;
        size++;
    }

    /**
     * Returns and removes the first value in the queue, or null if the queue is empty.
     */
    public synchronized Object poll() {
        return size == 0 ? null : removeFirst();
    }

    /**
     * Removes values up to {@code timestamp}, returning the last removed value, or null if no values
     * were removed.
     */
    public synchronized Object removeUpTo(long timestamp) {
        Object value = null;
        // Inclusive: an entry whose timestamp equals the argument is removed too. The check is
        // written as a subtraction compared with zero.
        while (size > 0 && timestamp - timestamps[head] >= 0) {
            value = removeFirst();
        }
        return value;
    }

    /**
     * Callers must make sure the queue is not empty. The slot is set to null so the queue does not
     * keep the removed value reachable.
     */
    private Object removeFirst() {
        Assertions.checkState(size > 0);
        Object value = values[head];
        values[head] = null;
        head = (head + 1) % values.length;
        size--;
        return value;
    }
}
