/*
 * Reads the ID3 tags at the start of a media input by peeking, so nothing is consumed. Only the
 * first tag is decoded into Metadata. Later tags are only measured. At the end the peek position
 * is left just past all the tags.
 */
package ir.tapsell.plus;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.metadata.Metadata;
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

public final class Id3Parser {
    /**
     * Holds one 10-byte ID3v2 header. It is reused for each tag.
     */
    private final ParsableBytes headerBuffer = new ParsableBytes(10);

    // Peeks all consecutive ID3 tags at the start of the input and decodes only the first one.
    public Metadata parseMetadata(PeekableInput input, Id3TagDecoder.FrameFilter frameFilter) throws ParserException, AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException, DataSourceException, FileDataSource.FileDataSourceException, HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException, Cache.CacheException, EOFException, InterruptedIOException, UnsupportedEncodingException, InterruptedException {
        int peekedBytes = 0;
        Metadata metadata = null;
        while (true) {
            try {
                // Running out of data while reading a header ends the scan normally rather than
                // failing.
                input.peekFully(this.headerBuffer.data, 0, 10);
            } catch (EOFException e) {
                break;
            }
            this.headerBuffer.setPosition(0);
            if (this.headerBuffer.readUnsignedInt24() != Id3TagDecoder.TAG_ID3) {
                break;
            }
            // Skips the two version bytes and the flags byte, so the next read is the size field.
            this.headerBuffer.skipBytes(3);
            int framesLength = this.headerBuffer.readSynchSafeInt();
            // The size is synchsafe and does not count the 10-byte header. For example, a size of
            // 1000 gives a tag of 1010 bytes.
            int tagLength = framesLength + 10;
            if (metadata == null) {
                byte[] tagData = new byte[tagLength];
                // The header is copied in front of the frame bytes, so the decoder receives the
                // whole tag.
                System.arraycopy(this.headerBuffer.data, 0, tagData, 0, 10);
                input.peekFully(tagData, 10, framesLength);
                metadata = new Id3TagDecoder(frameFilter).decode(tagData, tagLength);
            } else {
                input.advancePeekPosition(framesLength);
            }
            peekedBytes += tagLength;
        }
        // Resets and then advances by the total length. For example, tags of 1010 and 30 bytes
        // leave the peek position at 1040.
        input.resetPeekPosition();
        input.advancePeekPosition(peekedBytes);
        return metadata;
    }
}
