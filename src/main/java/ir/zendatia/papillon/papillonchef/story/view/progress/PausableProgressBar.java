/*
 * Shows one story's progress as a front view scaled horizontally from zero to full width over
 * durationMs, with a pause that freezes the animation where it is. startProgress builds a
 * ProgressAnimation and reports its start and end through ProgressCallback. setCompleted and reset
 * show or hide the max bar and cancel the running animation. They detach its listener first, so
 * cancelling does not fire onEnd. The owning StoriesProgressView supplies the duration and
 * callback and decides when each call happens.
 */
package ir.zendatia.papillon.papillonchef.story.view.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.zendatia.papillon.papillonchef.R;

/**
 * A horizontal progress bar whose fill animation can be paused and resumed.
 */
final class PausableProgressBar extends FrameLayout {
    /**
     * Default used until setDuration2 supplies a per-story value.
     */
    private long durationMs = 2000;
    private View frontBar;
    private View maxBar;
    private ProgressAnimation progressAnimation;
    private ProgressCallback listener;

    interface ProgressCallback {
        void onStart();

        void onEnd();
    }

    public PausableProgressBar(final Context context) {
        this(context, null);
    }

    public PausableProgressBar(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PausableProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.story_view_pausable_progress, this);

        frontBar = findViewById(R.id.front_progress);
        maxBar = findViewById(R.id.max_progress);
    }

    /**
     * Collapses the front bar to zero width in 10 ms and holds it there through fill-after. This
     * animation is not stored in progressAnimation, so pause and resume do not affect it.
     */
    public void animateFrontBar() {
        Animation animation = new ProgressAnimation(0, 0, 1, 1,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(10);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        frontBar.startAnimation(animation);
    }

    public void pause() {
        if (progressAnimation != null) {
            progressAnimation.pause();
        }
    }

    public void resume() {
        if (progressAnimation != null) {
            progressAnimation.resume();
        }
    }

    public void setListener(final ProgressCallback listener) {
        this.listener = listener;
    }

    public void setDuration2(final long durationMs) {
        this.durationMs = durationMs;
    }

    void setCompleted() {
        maxBar.setBackgroundResource(R.color.progress_max_active);
        maxBar.setVisibility(VISIBLE);
        if (progressAnimation != null) {
            progressAnimation.setAnimationListener(null);
            progressAnimation.cancel();
        }
    }

    void reset() {
        maxBar.setBackgroundResource(R.color.progress_secondary);
        maxBar.setVisibility(GONE);
        if (progressAnimation != null) {
            progressAnimation.setAnimationListener(null);
            progressAnimation.cancel();
        }
    }

    /**
     * Each call replaces progressAnimation, so pause, resume and cancel act only on the latest
     * one. An x pivot of 0 makes the bar grow from its left edge.
     */
    public void startProgress() {
        maxBar.setVisibility(GONE);
        progressAnimation = new ProgressAnimation(0, 1, 1, 1,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f);

        progressAnimation.setDuration(durationMs);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                frontBar.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onEnd();
                    animation.setAnimationListener(null);
                }
            }
        });
        progressAnimation.setFillAfter(true);
        frontBar.startAnimation(progressAnimation);
    }

    private class ProgressAnimation extends ScaleAnimation {
        private long pausedTime = 0;
        private boolean paused = false;

        ProgressAnimation(float fromX, float toX, float fromY, float toY,
                          int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
            super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType,
                    pivotYValue);
        }

        /**
         * A repeated pause returns early instead of clearing pausedTime, so the frozen position is
         * not recomputed and does not drift.
         */
        void pause() {
            if (paused) {
                return;
            }
            pausedTime = 0;
            paused = true;
        }

        /**
         * Clearing the flag keeps the shifted start time, so the bar continues from where it
         * stopped. pausedTime is cleared again on the next pause.
         */
        void resume() {
            paused = false;
        }

        // While paused, keep shifting the start time so the elapsed progress stays fixed
        @Override
        public boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
            // On the first frame after pausing, the elapsed time is recorded. Example: started at
            // 1000 and paused frame at 1800 give pausedTime 800. Each later frame at t sets the
            // start to t − 800, so progress stays at 800 ms.
            if (paused && pausedTime == 0) {
                pausedTime = currentTime - getStartTime();
            }
            if (paused) {
                setStartTime(currentTime - pausedTime);
            }
            return super.getTransformation(currentTime, outTransformation, scale);
        }
    }
}
