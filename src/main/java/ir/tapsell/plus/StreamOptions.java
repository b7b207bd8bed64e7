/*
 * Immutable holder for an input stream and four read settings, built only through create(), which
 * forwards its arguments unchanged. The values are read back through getters. Nothing here checks
 * them, so a null stream or any length is stored as given.
 */
package ir.tapsell.plus;

import java.io.InputStream;

public final class StreamOptions {
    private final InputStream stream;
    private final boolean buffered;
    private final boolean lenient;
    private final long length;
    private final boolean closeOnEnd;

    /**
     * The constructor is private, so create() is the only way to build an instance.
     */
    private StreamOptions(InputStream inputStream, boolean buffered, boolean lenient, long length, boolean closeOnEnd) {
        this.stream = inputStream;
        this.buffered = buffered;
        this.lenient = lenient;
        this.length = length;
        this.closeOnEnd = closeOnEnd;
    }

    public static StreamOptions create(InputStream inputStream, boolean buffered, boolean lenient, long length, boolean closeOnEnd) {
        return new StreamOptions(inputStream, buffered, lenient, length, closeOnEnd);
    }

    public final long getLength() {
        return this.length;
    }

    public final InputStream getStream() {
        return this.stream;
    }

    public final boolean isBuffered() {
        return this.buffered;
    }

    public final boolean isCloseOnEnd() {
        return this.closeOnEnd;
    }

    public final boolean isLenient() {
        return this.lenient;
    }
}
