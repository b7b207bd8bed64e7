/*
 * Holds a byte array iv and an optional array of int/long pairs, and builds pairs whose storage
 * width is picked from their values. createPair compares each value against the byte, short and
 * int maximums and returns one of twelve private inner classes whose fields are narrowed to that
 * width. All of them share BasePair's equals, hashCode and toString, so callers see only the Pair
 * interface. encodedSize, equals, hashCode and toString work over iv and pairs together. The pair
 * classes are non-static inner classes, so pairs can only be created through an Entry instance.
 */
package ir.tapsell.plus;

import com.google.common.io.BaseEncoding;
import java.util.Arrays;

public class Entry {

    /**
     * Starts as an empty array rather than null, so encodedSize and toString can read it on a new
     * Entry.
     */
    public byte[] iv = new byte[0];
    /**
     * Null means no pairs; encodedSize then adds nothing for them.
     */
    public Pair[] pairs = null;

    /**
     * Tests first against Byte.MAX_VALUE (127), then Short.MAX_VALUE (32767). Within each branch
     * it tests second against 127, 32767 and Integer.MAX_VALUE in turn. Only upper bounds are
     * checked.
     */
    public Pair createPair(int first, long second) {
        // Example: createPair(100, 40000) takes this branch because 100 <= 127. It then fails the
        // byte and short tests for 40000 and returns a ByteIntPair holding 100 as a byte and 40000
        // as an int.
        if (first <= Byte.MAX_VALUE) {
            if (second <= Byte.MAX_VALUE) {
                return new ByteBytePair(first, second);
            }
            if (second <= Short.MAX_VALUE) {
                return new ByteShortPair(first, second);
            }
            if (second <= Integer.MAX_VALUE) {
                return new ByteIntPair(first, second);
            }
            // Reached when second exceeds Integer.MAX_VALUE, so second is kept as a full long.
            return new ByteLongPair(first, second);
        }
        if (first <= Short.MAX_VALUE) {
            if (second <= Byte.MAX_VALUE) {
                return new ShortBytePair(first, second);
            }
            if (second <= Short.MAX_VALUE) {
                return new ShortShortPair(first, second);
            }
            if (second <= Integer.MAX_VALUE) {
                return new ShortIntPair(first, second);
            }
            return new ShortLongPair(first, second);
        }

        // first is above 32767 here, so it keeps its full int width and only second is narrowed.
        if (second <= Byte.MAX_VALUE) {
            return new IntBytePair(first, second);
        }
        if (second <= Short.MAX_VALUE) {
            return new IntShortPair(first, second);
        }
        if (second <= Integer.MAX_VALUE) {
            return new IntIntPair(first, second);
        }
        return new IntLongPair(first, second);

    }


    /**
     * clear returns the first value widened back to int, and getSecond returns the second value
     * widened to long.
     */
    public interface Pair {
        long getSecond();

        int clear();

    }

    /**
     * Shared behaviour for every pair width; equality, hashing and text use only clear, getSecond
     * and the concrete class.
     */
    private abstract class BasePair implements Pair {
        public String toString() {
            // Prints as P(first|second), for example P(2|5).
            return "P(" + clear() + "|" + getSecond() + ")";
        }

        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            // Classes must match exactly, so pairs of different storage widths are never equal.
            // createPair picks the class from the values alone, so equal values built through it
            // get the same class.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final Pair pair = (Pair) o;

            return clear() == pair.clear() && getSecond() == pair.getSecond();
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit second into 32 bits by XOR of its two halves; for clear 2 and
            // second 5 the hash is 31 * 2 + 5 = 67.
            final long second = getSecond();
            return 31 * clear() + (int) (second ^ (second >>> 32));
        }

    }

    /**
     * Each pair class casts its inputs down to its field types in the constructor, so the values
     * must fit those types, as createPair's upper-bound checks arrange.
     */
    private class ByteBytePair extends BasePair {
        private byte f;

        private byte s;

        public ByteBytePair(final int f, final long s) {
            this.f = (byte) f;
            this.s = (byte) s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }

    }

    private class ByteShortPair extends BasePair {
        private byte f;

        private short s;

        public ByteShortPair(final int f, final long s) {
            this.f = (byte) f;
            this.s = (short) s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }

    }

    private class ByteIntPair extends BasePair {
        private byte f;

        private int s;

        public ByteIntPair(final int f, final long s) {
            this.f = (byte) f;
            this.s = (int) s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }

    }

    private class ByteLongPair extends BasePair {
        private byte f;

        private long s;

        public ByteLongPair(final int f, final long s) {
            this.f = (byte) f;
            this.s = s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }

    }

    private class ShortBytePair extends BasePair {
        private short f;

        private byte s;

        public ShortBytePair(final int f, final long s) {
            this.f = (short) f;
            this.s = (byte) s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }

    }

    private class ShortShortPair extends BasePair {
        private short f;

        private short s;

        public ShortShortPair(final int f, final long s) {
            this.f = (short) f;
            this.s = (short) s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }

    }

    private class ShortIntPair extends BasePair {
        private short f;

        private int s;

        public ShortIntPair(final int f, final long s) {
            this.f = (short) f;
            this.s = (int) s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }

    }

    private class ShortLongPair extends BasePair {
        private short f;

        private long s;

        public ShortLongPair(final int f, final long s) {
            this.f = (short) f;
            this.s = s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }

    }

    private class IntBytePair extends BasePair {
        private int f;

        private byte s;

        public IntBytePair(final int f, final long s) {
            this.f = f;
            this.s = (byte) s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }

    }

    private class IntShortPair extends BasePair {
        private int f;

        private short s;

        public IntShortPair(final int f, final long s) {
            this.f = f;
            this.s = (short) s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }

    }

    private class IntIntPair extends BasePair {
        private int f;

        private int s;

        public IntIntPair(final int f, final long s) {
            this.f = f;
            this.s = (int) s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }

    }

    private class IntLongPair extends BasePair {
        private int f;

        private long s;

        public IntLongPair(final int f, final long s) {
            this.f = f;
            this.s = s;
        }

        @Override
        public long getSecond() {
            return s;
        }

        @Override
        public int clear() {
            return f;
        }
    }

    /**
     * Adds the iv length to 2 bytes plus 6 bytes per pair when any pairs exist. With a 12-byte iv
     * and 3 pairs the result is 12 + 2 + 18 = 32; with null or empty pairs it is just the iv
     * length. The 6 bytes are counted for every pair whatever its storage class.
     */
    public int encodedSize() {
        int size = this.iv.length;
        if (pairs != null && pairs.length > 0) {
            size += 2;
            size += pairs.length * 6;
        }
        return size;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Entry entry = (Entry) o;
        // iv arrays are compared byte by byte.
        if (!Arrays.equals(this.iv, entry.iv)) {
            return false;
        }
        // Pair arrays are compared element by element using the pairs' own equals; a null array
        // equals only another null array, not an empty one.
        return (pairs != null ? Arrays.equals(pairs, entry.pairs) : entry.pairs == null);
    }

    @Override
    public int hashCode() {
        // A null array hashes as 0, and the pairs hash joins through the usual 31 multiplier,
        // matching the fields equals compares.
        int result = this.iv != null ? Arrays.hashCode(this.iv) : 0;
        result = 31 * result + (pairs != null ? Arrays.hashCode(pairs) : 0);
        return result;
    }

    @Override
    public String toString() {
        // iv is shown as base16 text, and pairs in each pair's P(first|second) form.
        return "Entry{iv=" + BaseEncoding.base16().encode(this.iv) + ", pairs=" + Arrays.toString(pairs) + '}';
    }
}
