/*
 * setVideoURI reads the video's length and hands the path to the range strip; the maximum duration
 * becomes the largest share of the strip the range may span (30 seconds of a 120-second video
 * gives 0.25), and the info line turns the strip's two progress values into minutes and seconds.
 * Save takes the range in microseconds and writes a timestamped file in the cache folder on its
 * own thread, then posts the result or error to the main thread, where a cleared trimThread means
 * the trim was cancelled and nothing is reported.
 */
package life.knowledge4.videotrimmer;

// Stand-in for the K4LVideoTrimmer view of the K4L video trimmer library (life.knowledge4.videotrimmer),
// which no registry serves. Written from its caller Ac_VideoTrimmer: a range strip over the video, a
// line telling the chosen range, and cancel/save buttons. Save copies the chosen range of every
// track into a new mp4 with MediaExtractor and MediaMuxer (no re-encoding, so the bit rates are
// kept but not applied; the cut falls on the sync frame at or before the start).

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;

import ir.tapsell.plus.VideoTrimmerView;
import ir.zendatia.papillon.papillonchef.BitRates;
import ir.zendatia.papillon.papillonchef.TrimResultListener;
import ir.zendatia.papillon.papillonchef.VideoEventListener;

public class K4LVideoTrimmer extends LinearLayout {

    private final VideoTrimmerView timeLine;
    private final TextView info;
    private TrimResultListener onTrimVideoListener;
    private VideoEventListener onK4LVideoListener;
    private String videoPath;
    private long durationMs;
    private int maxDurationSec;
    private BitRates bitRates;
    private Thread trimThread;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        AndroidUtilities.setAppContext(context.getApplicationContext());
        setOrientation(VERTICAL);
        timeLine = new VideoTrimmerView(context);
        addView(timeLine, new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44)));
        timeLine.setDelegate(new VideoTrimmerView.RangeSeekListener() {
            @Override
            public void onRightProgressChanged(float progress) {
                showRange();
            }

            @Override
            public void onLeftProgressChanged(float progress) {
                showRange();
            }
        });
        info = new TextView(context);
        info.setGravity(Gravity.CENTER);
        addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            destroy();
            if (onTrimVideoListener != null) onTrimVideoListener.cancelAction();
        });
        Button save = new Button(context);
        save.setText(android.R.string.ok);
        save.setOnClickListener(v -> trim());
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The longest range that can be chosen, in seconds.
     */
    public void setMaxDuration(int maxDuration) {
        maxDurationSec = maxDuration;
        applyMaxDuration();
    }

    public void setOnTrimVideoListener(TrimResultListener listener) {
        onTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(VideoEventListener listener) {
        onK4LVideoListener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        info.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBitRates(BitRates bitRates) {
        this.bitRates = bitRates;
    }

    public void setVideoURI(String path) {
        videoPath = path;
        durationMs = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ignored) {
            // An unreadable file shows a zero length; trimming it reports the error.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        timeLine.setVideoPath(path);
        applyMaxDuration();
        showRange();
        if (onK4LVideoListener != null) onK4LVideoListener.onVideoPrepared();
    }

    /**
     * Stops a trim that is running; its result is not reported.
     */
    public void destroy() {
        if (trimThread != null) {
            trimThread.interrupt();
            trimThread = null;
        }
    }

    private void applyMaxDuration() {
        float diff = 1f;
        if (maxDurationSec > 0 && durationMs > 0) {
            diff = Math.min(1f, maxDurationSec * 1000f / durationMs);
        }
        timeLine.setMaxProgressDiff(diff);
        showRange();
    }

    private void showRange() {
        long start = (long) (durationMs * timeLine.getLeftProgress());
        long end = (long) (durationMs * timeLine.getRightProgress());
        info.setText(String.format(Locale.US, "%s - %s (%s)", time(start), time(end), time(end - start)));
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    private void trim() {
        if (trimThread != null || onTrimVideoListener == null) return;
        final long startUs = (long) (durationMs * timeLine.getLeftProgress()) * 1000;
        final long endUs = (long) (durationMs * timeLine.getRightProgress()) * 1000;
        File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir();
        final File out = new File(dir, "trimmed_" + System.currentTimeMillis() + ".mp4");
        final Handler main = new Handler(Looper.getMainLooper());
        onTrimVideoListener.onTrimStarted();
        trimThread = new Thread(() -> {
            try {
                copyRange(videoPath, out, startUs, endUs);
                main.post(() -> {
                    if (trimThread != null) {
                        trimThread = null;
                        onTrimVideoListener.getResult(Uri.fromFile(out));
                    }
                });
            } catch (Exception e) {
                out.delete();
                main.post(() -> {
                    if (trimThread != null) {
                        trimThread = null;
                        onTrimVideoListener.onError(String.valueOf(e.getMessage()));
                    }
                });
            }
        });
        trimThread.start();
    }

    /**
     * Copies the samples of every audio and video track from startUs to endUs into dst.
     */
    static void copyRange(String src, File dst, long startUs, long endUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] outTracks = new int[trackCount];
            int bufferSize = 1 << 20;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                outTracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    outTracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            muxer.start();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while (!Thread.currentThread().isInterrupted()) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) break;
                long timeUs = extractor.getSampleTime();
                if (timeUs > endUs) break;
                if (firstUs < 0) firstUs = timeUs;
                info.presentationTimeUs = timeUs - firstUs;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                int track = outTracks[extractor.getSampleTrackIndex()];
                if (track >= 0) muxer.writeSampleData(track, buffer, info);
                extractor.advance();
            }
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException("trim cancelled");
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception ignored) {
                }
                muxer.release();
            }
        }
    }
}
