/*
 * Collects one ID3 tag from a stream and writes it as a single sample to a track with format
 * application/id3. init must run first to create that track. seekTo with its flag set starts a tag
 * and records its time. parse then fills a 10-byte header, checks its first three bytes and works
 * out the full tag size, forwarding the bytes as they arrive. packFields writes the sample
 * metadata once the whole tag has arrived and stops collecting.
 */
package ir.tapsell.plus;

import android.util.Log;

import com.google.android.exoplayer2.Format;

public final class Id3Reader implements StreamSectionReader {
    /**
     * Counts the tag bytes taken so far, header included. It is compared with 10 to know when the
     * header is complete and with tagSize to know when the tag is complete.
     */
    private int bytesRead;
    private final ParsableBuffer headerBuffer = new ParsableBuffer(10);
    private boolean started;
    /**
     * Full tag length including the 10-byte header; reset to 0 on each start.
     */
    private int tagSize;
    private long timeUs;
    private SampleSink trackOutput;

    @Override
    public void release() {
        this.started = false;
    }

    @Override // ir.tapsell.plus.StreamSectionReader
    public void init(TrackSinkFactory extractorOutput, PayloadReaderTypes.TrackIds trackIds) {
        trackIds.generateNewId();
        SampleSink output = extractorOutput.track(trackIds.getTrackId(), 4);
        this.trackOutput = output;
        output.format(Format.createSampleFormat(trackIds.getFormatId(), "application/id3", null, -1, null));
    }

    @Override // ir.tapsell.plus.StreamSectionReader
    public void seekTo(long j, boolean z) {
        if (z) {
            this.started = true;
            this.timeUs = j;
            this.tagSize = 0;
            this.bytesRead = 0;
        }
    }

    @Override // ir.tapsell.plus.StreamSectionReader
    public void parse(ParsableBuffer data) {
        if (this.started) {
            int available = data.bytesLeft();
            int i = this.bytesRead;
            if (i < 10) {
                // Copies only the missing header bytes. For example, with 4 bytes already stored
                // and 20 available, 6 are copied. The data position does not move, so the same
                // bytes are also forwarded below.
                int min = Math.min(available, 10 - i);
                System.arraycopy(data.data, data.getPosition(), this.headerBuffer.data, this.bytesRead, min);
                if (this.bytesRead + min == 10) {
                    this.headerBuffer.setPosition(0);
                    if (73 != this.headerBuffer.readUnsignedByte() || 68 != this.headerBuffer.readUnsignedByte() || 51 != this.headerBuffer.readUnsignedByte()) {
                        Log.w("Id3Reader", "Discarding invalid ID3 tag");
                        this.started = false;
                        return;
                    } else {
                        // Skips the three bytes that sit between the checked bytes and the size
                        // field.
                        this.headerBuffer.skipBytes(3);
                        // Adds the 10 header bytes to the declared size, so tagSize covers the
                        // whole tag. For example, a declared size of 100 gives 110.
                        this.tagSize = this.headerBuffer.readSynchSafeInt() + 10;
                    }
                }
            }
            // Caps each write at the bytes still missing from the tag, so nothing past the tag's
            // end is forwarded.
            int min2 = Math.min(available, this.tagSize - this.bytesRead);
            this.trackOutput.sampleData(data, min2);
            this.bytesRead += min2;
        }
    }

    @Override
    public void packFields() {
        if (this.started) {
            int i = this.tagSize;
            // Writes the sample only when exactly tagSize bytes have arrived. An incomplete tag
            // leaves started set and writes nothing.
            if (i != 0 && this.bytesRead == i) {
                this.trackOutput.sampleMetadata(this.timeUs, 1, i, 0, null);
                this.started = false;
            }
        }
    }
}
