/*
 * Accepts track samples and discards them. Format changes and sample commits are ignored. readData
 * and appendData only move past the given number of bytes, so the producer's read position still
 * advances.
 */
package ir.tapsell.plus;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

/**
 * {@link SampleSink} that drops input data.
 */
public final class TrackSampleSink implements SampleSink {

    @Override
    public void formatChanged(Format format) {
        // Do nothing.
    }

    @Override
    public int readData(InputSource input, int length, boolean allowEndOfInput)
            throws ParserException, AssetDataSource.AssetDataSourceException,
            ContentDataSource.ContentDataSourceException, DataSourceException, FileDataSource.FileDataSourceException,
            HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException,
            Cache.CacheException, EOFException, InterruptedIOException, UnsupportedEncodingException,
            InterruptedException {
        // The skipped count is returned unchanged. A result of -1 signals the end of input: it is
        // passed back only when allowEndOfInput is true and otherwise becomes an EOFException.
        int result = input.skip(length);
        if (result == -1) {
            if (allowEndOfInput) {
                return -1;
            }
            throw new EOFException();
        }
        return result;
    }

    @Override
    public void appendData(PacketBuffer data, int length) {
        // Advances the buffer's read position by length, consuming the sample bytes without
        // storing them.
        data.skipBytes(length);
    }

    @Override
    public void commitSample(long timeUs, int flags, int sampleSize, int offset,
                             SampleSink.EncryptionInfo cryptoData) {
        // Do nothing.
    }

}
