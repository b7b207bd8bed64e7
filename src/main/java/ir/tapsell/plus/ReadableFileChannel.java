/*
 * Abstraction over a seekable readable channel: read into buffers, get and move the position, get
 * the size, memory-map a range, and transfer bytes to another channel.
 */
package ir.tapsell.plus;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public interface ReadableFileChannel extends Closeable {
    @Override
    void close() throws IOException;

    ByteBuffer map(long offset, long length) throws IOException;

    long position() throws IOException;

    int read(ByteBuffer buffer) throws IOException;

    void setPosition(long position) throws IOException;

    long size() throws IOException;

    long transferTo(long position, long count, WritableByteChannel target) throws IOException;
}
