/*
 * Draws a strip of video frame thumbnails with two draggable handles that select a start and end
 * fraction of the video. setVideoPath opens a MediaMetadataRetriever, reads the duration and
 * resets the range to 0..1. The next onDraw with no thumbnails and no task calls loadThumbnail(0),
 * which extracts one frame on the thread pool and starts the next when it arrives on the UI
 * thread. Handle drags update leftProgress and rightProgress, cap their gap at maxProgressDiff and
 * notify the RangeSeekListener. A new path or detaching cancels loading.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

import life.knowledge4.videotrimmer.AndroidUtilities;

public class VideoTrimmerView extends View {

    private static final Object lock = new Object();
    private RangeSeekListener delegate;
    private int thumbWidth;
    private int thumbHeight;
    private int thumbCount;
    /**
     * Milliseconds, read from METADATA_KEY_DURATION; if reading fails, the previous value stays.
     */
    private long videoDuration;
    /**
     * Starts at 0 until setMaxProgressDiff is called. Every drag clamps the gap to this value, so
     * a value must be set for the handles to stay apart.
     */
    private float maxProgressDiff;

    private float leftProgress;
    private float rightProgress = 1;

    /**
     * Filled in frame order on the UI thread. A failed frame adds null, which onDraw skips while
     * still advancing the slot, so later frames keep their positions.
     */
    private ArrayList<Bitmap> thumbs = new ArrayList<>();

    private Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Milliseconds between sampled frames; for example, a 60000 ms video with 10 thumbnails
     * samples every 6000 ms.
     */
    private long frameInterval;
    private Paint overlayPaint;

    private float touchOffset;

    private boolean draggingLeft;
    private boolean draggingRight;

    private MediaMetadataRetriever retriever;
    private AsyncTask frameTask;

    private void loadThumbnail(int startSample) {
        if (retriever == null) {
            return;
        }

        // Layout is computed only for the first frame. With dp taken as pixels and a 436 px wide
        // view, thumbCount is 420 / 40 = 10 and thumbWidth is ceil(420 / 10) = 42, so the
        // thumbnails fill the width.
        if (startSample == 0) {
            thumbHeight = AndroidUtilities.dp(40f);
            thumbCount = ((getMeasuredWidth() - AndroidUtilities.dp(16f)) / thumbHeight);
            thumbWidth = (int) Math.ceil((float) (getMeasuredWidth() - AndroidUtilities.dp(16f)) / thumbCount);
            frameInterval = videoDuration / thumbCount;
        }

        final int sample = startSample;
        // Runs on AsyncTask.THREAD_POOL_EXECUTOR with the frame index as the first parameter. The
        // task is stored so that setVideoPath and onDetachedFromWindow can cancel the one
        // currently in flight.
        frameTask = new AsyncTask() {

            private int position = 0;

            protected Bitmap extractFrame(Integer... frame) {
                position = frame[0];
                Bitmap bitmap = null;
                if (isCancelled()) {
                    return null;
                }

                try {
                    // getFrameAtTime takes microseconds, hence the factor 1000: frame 3 at 6000 ms
                    // spacing is requested at 18000000 µs.
                    bitmap = retriever.getFrameAtTime(frameInterval * position * 1000);
                    if (isCancelled()) {
                        return null;
                    }
                    if (bitmap != null) {
                        Bitmap b = Bitmap.createBitmap(thumbWidth, thumbHeight, bitmap.getConfig());
                        Canvas canvas = new Canvas(b);
                        float scaleX = (float) thumbWidth / bitmap.getWidth();
                        float scaleY = (float) thumbHeight / bitmap.getHeight();

                        // Taking the larger ratio covers the whole thumbnail and crops the excess,
                        // centred. For example, a 1280x720 frame scaled into 40x40 uses 40/720,
                        // giving 71x40 drawn from left -15.
                        float scale = (scaleX > scaleY) ? scaleX : scaleY;
                        int w = (int) (bitmap.getWidth() * scale);
                        int h = (int) (bitmap.getHeight() * scale);
                        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        int left = (thumbWidth - w) / 2;
                        int top = (thumbHeight - h) / 2;
                        Rect dst = new Rect(left, top, left + w, top + h);
                        canvas.drawBitmap(bitmap, src, dst, null);
                        bitmap.recycle();
                        bitmap = b;
                    }
                } catch (Exception e) {

                }
                // Any extraction or scaling failure is swallowed; the result is then whatever
                // bitmap was last assigned, which is null when retrieval itself failed.
                return bitmap;
            }

            protected void onThumbLoaded(Bitmap b) {

                if (!isCancelled()) {
                    thumbs.add(b);
                    invalidate();
                    // Each delivered frame requests the next index, so frames load one at a time,
                    // indices 0 through thumbCount inclusive, and each new task replaces
                    // frameTask.
                    if (position < thumbCount) {
                        loadThumbnail(position + 1);
                    }
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return extractFrame((Integer[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onThumbLoaded((Bitmap) result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{sample, null, null});
    }

    public VideoTrimmerView(Context context) {
        super(context);
        handlePaint.setColor(Color.WHITE);
        overlayPaint = new Paint();
        overlayPaint.setColor(0x7f000000);
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With dp taken as pixels and a width of 436, progressWidth is 400, and leftProgress 0.25
        // and rightProgress 0.75 place the handles at 116 and 316.
        int progressWidth = getMeasuredWidth() - AndroidUtilities.dp(36f);
        int left = AndroidUtilities.dp(16f) + (int) (progressWidth * leftProgress);
        int right = AndroidUtilities.dp(16f) + (int) (progressWidth * rightProgress);

        canvas.save();
        // Clips to the track area, 0 to 44dp high, so thumbnails and frame lines stay inside it;
        // the knobs are drawn after restore and may extend beyond it.
        canvas.clipRect(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(20f) + progressWidth, AndroidUtilities.dp(44));
        // Loading starts lazily from a draw. Because loadThumbnail sets frameTask at once, later
        // draws only paint what has arrived. Without a retriever, every draw retries and returns
        // immediately.
        if (!thumbs.isEmpty() || frameTask != null) {
            for (int index = 0, slot = 0; index < thumbs.size(); index++) {
                Bitmap bitmap = thumbs.get(index);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, AndroidUtilities.dp(16f) + thumbWidth * slot, AndroidUtilities.dp(2f), null);
                }
                slot++;
            }
        } else {
            loadThumbnail(0);
        }

        canvas.drawRect(AndroidUtilities.dp(16f), AndroidUtilities.dp(2f), left, AndroidUtilities.dp(42), overlayPaint);
        canvas.drawRect(right + AndroidUtilities.dp(4f), AndroidUtilities.dp(2f), AndroidUtilities.dp(16f) + progressWidth + AndroidUtilities.dp(4f), AndroidUtilities.dp(42), overlayPaint);

        canvas.drawRect(left, 0, left + AndroidUtilities.dp(2f), AndroidUtilities.dp(44), handlePaint);
        canvas.drawRect(right + AndroidUtilities.dp(2f), 0, right + AndroidUtilities.dp(4f), AndroidUtilities.dp(44), handlePaint);

        canvas.drawRect(left + AndroidUtilities.dp(2f), 0, right + AndroidUtilities.dp(4f), AndroidUtilities.dp(2f), handlePaint);
        canvas.drawRect(left + AndroidUtilities.dp(2f), AndroidUtilities.dp(42), right + AndroidUtilities.dp(4f), AndroidUtilities.dp(44), handlePaint);
        canvas.restore();

        canvas.drawCircle(left, getMeasuredHeight() / 2, AndroidUtilities.dp(7f), handlePaint);
        canvas.drawCircle(right + AndroidUtilities.dp(4f), getMeasuredHeight() / 2, AndroidUtilities.dp(7f), handlePaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        int progressWidth = getMeasuredWidth() - AndroidUtilities.dp(32f);
        int left = AndroidUtilities.dp(16f) + (int) (progressWidth * leftProgress);
        int right = AndroidUtilities.dp(16f) + (int) (progressWidth * rightProgress);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            int additionWidth = AndroidUtilities.dp(12);
            // Each handle accepts a down within 12dp on either side over the full height. The left
            // handle is tested first, so when both zones overlap the left one is grabbed; a left
            // handle at 116 takes x from 104 to 128.
            if (left - additionWidth <= x && x <= left + additionWidth && y >= 0 && y <= getMeasuredHeight()) {
                draggingLeft = true;
                touchOffset = (int) (x - left);
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            } else if (right - additionWidth <= x && x <= right + additionWidth && y >= 0 && y <= getMeasuredHeight()) {
                draggingRight = true;
                touchOffset = (int) (x - right);
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (draggingLeft) {
                draggingLeft = false;
                return true;
            }
            if (draggingRight) {
                draggingRight = false;
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (draggingLeft) {
                int newLeft = (int) (x - touchOffset);
                if (newLeft < AndroidUtilities.dp(16f)) {
                    newLeft = AndroidUtilities.dp(16f);
                } else if (newLeft > right) {
                    newLeft = right;
                }
                // For example, with progressWidth 400, x 216 and touchOffset 0, newLeft is 216 and
                // leftProgress becomes 0.5.
                leftProgress = (newLeft - AndroidUtilities.dp(16)) / (float) progressWidth;
                // Too wide a gap pulls the right handle inward: with maxProgressDiff 0.3, right at
                // 0.8 and left dragged to 0.4, right becomes 0.7. Only the left change is
                // reported, so listeners read getRightProgress for the pulled side.
                if (rightProgress - leftProgress > maxProgressDiff) {
                    rightProgress = leftProgress + maxProgressDiff;
                }
                if (delegate != null) {
                    delegate.onLeftProgressChanged(leftProgress);
                }
                invalidate();
                return true;
            } else if (draggingRight) {
                int newRight = (int) (x - touchOffset);
                if (newRight < left) {
                    newRight = left;
                } else if (newRight > AndroidUtilities.dp(16) + progressWidth) {
                    newRight = AndroidUtilities.dp(16) + progressWidth;
                }
                rightProgress = (newRight - AndroidUtilities.dp(16f)) / (float) progressWidth;
                // Here the left handle is pulled up instead, to rightProgress minus
                // maxProgressDiff.
                if (rightProgress - leftProgress > maxProgressDiff) {
                    leftProgress = rightProgress - maxProgressDiff;
                }
                if (delegate != null) {
                    delegate.onRightProgressChanged(rightProgress);
                }
                invalidate();
                return true;
            }

        }
        // A down that misses both handles returns false; under Android's touch rules, the rest of
        // that gesture is then not delivered to this view.
        return false;
    }

    public void setDelegate(RangeSeekListener delegate) {
        this.delegate = delegate;
    }

    public void setMaxProgressDiff(float value) {
        maxProgressDiff = value;
        // Only the right handle moves to meet a smaller limit, and the view redraws only when it
        // moved.
        if (rightProgress - leftProgress > maxProgressDiff) {
            rightProgress = leftProgress + maxProgressDiff;
            invalidate();
        }
    }

    public void setVideoPath(String path) {
        if (frameTask != null) {
            frameTask.cancel(true);
            frameTask = null;
        }
        thumbs.clear();
        releaseRetriever();
        retriever = new MediaMetadataRetriever();
        leftProgress = 0;
        rightProgress = 1;
        // If the source or duration cannot be read, the exception is swallowed, the new retriever
        // stays open and videoDuration keeps its previous value.
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            videoDuration = Long.parseLong(duration);
        } catch (Exception e) {
        }
        // The redraw finds no thumbnails and a null frameTask, so onDraw starts loading the new
        // video and recomputes the thumbnail layout.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // frameTask keeps its reference after cancelling, so a later onDraw sees it non-null and
        // does not restart loading; setVideoPath clears it.
        if (frameTask != null) {
            frameTask.cancel(true);
        }
        releaseRetriever();
    }

    private void releaseRetriever() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (IOException e) {
            }
            retriever = null;
        }
    }

    public interface RangeSeekListener {
        public void onRightProgressChanged(float progress);

        public void onLeftProgressChanged(float progress);
    }

}
