/*
 * Sets up a SearchSeeker over a PsSeeker and reads big-endian ints from bytes.
 */
package ir.tapsell.plus;

final class Mp4BoxReader extends SearchSeeker {
    public Mp4BoxReader(PtsTimestampMapper mapper, long bytes, long position) {
        super(new TimestampConverter(), new PsSeeker(mapper, null), bytes, 0L, bytes + 1, 0L, position, 188L, 1000);
    }

    static int readBigEndianInt(byte[] data, int offset) {
        int b1 = data[offset] & 0xFF;
        int b2 = data[offset + 1] & 0xFF;
        int b3 = data[offset + 2] & 0xFF;
        int b4 = data[offset + 3] & 0xFF;
        // Bytes 00 00 01 02 give 258. Masking with 0xFF stops sign extension, and offset + 3 must
        // be in range.
        return b1 << 24 | b2 << 16 | b3 << 8 | b4;
    }
}
