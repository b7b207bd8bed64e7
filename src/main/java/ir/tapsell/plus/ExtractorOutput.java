/*
 * Declares a parser contract that consumes ParsableBytes chunks after init with a TrackSink, with
 * flush, seekTo and release.
 */
package ir.tapsell.plus;

import com.google.android.exoplayer2.ParserException;

public interface ExtractorOutput {
    void init(TrackSink output, PayloadReader.TrackIdSource trackIds);

    void parse(ParsableBytes data) throws ParserException;

    void flush();

    void release();

    void seekTo(long position, boolean flag);
}
