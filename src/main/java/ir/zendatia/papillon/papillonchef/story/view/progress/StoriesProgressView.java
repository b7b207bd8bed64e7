/*
 * Lays out one PausableProgressBar per story in a horizontal row with 5-pixel spacers. It turns
 * the bars' start and end callbacks into onNext, onPrev and onComplete events for a
 * StoriesListener. currentIndex marks the active bar: setOffset marks every earlier bar completed
 * and resets the rest, and startAt then animates the chosen bar. Bar callbacks are attached only
 * by setStoriesCountWithDurations and setStoryDuration, so bars built from the styled count or
 * setStoriesCount alone report nothing. isTransitioning and isFinished guard the manual next and
 * previous calls.
 */
package ir.zendatia.papillon.papillonchef.story.view.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.zendatia.papillon.papillonchef.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is a row of {@link PausableProgressBar} each representing a story or part of
 * story.
 */
public class StoriesProgressView extends LinearLayout {
    // region: Fields and Consts

    public int state = 0; // 0 = not started, 1 = ready, 2 = progress, 3 = pause, 4 = complete
    boolean isReversing;
    boolean isFinished;
    boolean isTransitioning;
    private StoriesListener listener;
    private final LayoutParams barLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    private final LayoutParams spacerLayoutParams = new LayoutParams(5, LayoutParams.WRAP_CONTENT);
    private final List<PausableProgressBar> bars = new ArrayList<>();
    /**
     * Stays -1 until init reads the styled count, which defaults to 0.
     */
    private int storiesCount = -1;
    private int currentIndex = 0;
    // endregion

    public StoriesProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // region: Initialization
    private void rebuildBars() {
        // Old bars are dropped along with their durations and callbacks, so after a rebuild they
        // must be set again with setStoryDuration.
        bars.clear();
        this.removeAllViews();

        for (int i = 0; i < storiesCount; i++) {
            final PausableProgressBar p = createProgressBar();
            bars.add(p);
            addView(p);
            if (i + 1 < storiesCount) {
                addView(createSpace());
            }
        }
    }

    /**
     * index is captured per bar, and onStart makes that bar current, so later navigation starts
     * from it.
     */
    private PausableProgressBar.ProgressCallback createBarListener(final int index) {
        return new PausableProgressBar.ProgressCallback() {
            @Override
            public void onStart() {
                currentIndex = index;
            }

            @Override
            public void onEnd() {
                // When reversing, the view steps back one bar and resets it, unless already at
                // index 0, then reports onPrev.
                if (isReversing) {
                    isReversing = false;
                    if (currentIndex - 1 >= 0) {
                        bars.get(currentIndex - 1).reset();

                        currentIndex -= 1;
                    }
                    if (listener != null) {
                        listener.onPrev();
                    }
                } else {
                    // Example with 3 bars: when bar 1 ends, newIndex 2 ≤ 2, so onNext fires. When
                    // bar 2 ends, 3 > 2, so isFinished is set and onComplete fires. The next bar
                    // is not started here, only by a later startAt.
                    int newIndex = currentIndex + 1;

                    if (newIndex <= bars.size() - 1) {
                        if (listener != null) {
                            listener.onNext();
                        }
                    } else {
                        // end
                        isFinished = true;
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }
            }
        };
    }

    private PausableProgressBar createProgressBar() {
        PausableProgressBar p = new PausableProgressBar(getContext());
        p.setLayoutParams(barLayoutParams);

        return p;
    }

    private View createSpace() {
        View v = new View(getContext());
        v.setLayoutParams(spacerLayoutParams);

        return v;
    }

    private void init(Context context, AttributeSet attrs) {
        isTransitioning = false;
        setOrientation(HORIZONTAL);

        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.StoriesProgressView);
        // Reads index 0 of the StoriesProgressView styleable. If the attribute is absent, no bars
        // are built.
        storiesCount = a.getInt(0, 0);
        a.recycle();
        rebuildBars();
        state = 1;
    }

    public void finishCurrent() {
        if (currentIndex >= 0 && currentIndex < bars.size())
            bars.get(currentIndex).setCompleted();
        state = 4;
    }

    /**
     * Walks from the last bar down to the one after currentIndex and never touches index 0. With 5
     * bars and currentIndex 1 it collapses bars 4, 3 and 2.
     */
    public void fillLaterBars() {
        if (bars.isEmpty())
            return;

        for (int i = bars.size() - 1; i > currentIndex && i > 0; i--)
            bars.get(i).animateFrontBar();
    }

    public void pause() {
        if (currentIndex >= 0 && currentIndex < bars.size())
            bars.get(currentIndex).pause();
        state = 3;
    }

    /**
     * Sets the offset but starts no animation, and leaves state at 3.
     */
    public void jumpTo(int index) {
        state = 3;
        isTransitioning = false;
        setOffset(index);
    }

    public void resume() {
        if (currentIndex >= 0 && currentIndex < bars.size())
            bars.get(currentIndex).resume();
        state = 2;
    }

    public void previous() {
        if (isFinished)
            return;

        if (isTransitioning)
            return;

        isTransitioning = true;

        // At index 0 this sets currentIndex to -1 and resets every bar. pause and resume then skip
        // the bars through their range checks.
        setOffset(currentIndex - 1);
        state = 3;

        if (listener != null) {
            listener.onPrev();
        }

        isTransitioning = false;
    }

    public void next() {
        if (isFinished)
            return;

        if (isTransitioning)
            return;

        isTransitioning = true;

        // On the last bar the offset stays put. The sequence is marked finished and onComplete
        // fires, and next and previous then do nothing until startAt clears isFinished.
        if (currentIndex < bars.size() - 1) {
            setOffset(currentIndex + 1);
            state = 3;

            if (listener != null) {
                listener.onNext();
            }

        } else {
            state = 3;
            isFinished = true;

            if (listener != null) {
                listener.onComplete();
            }
        }

        isTransitioning = false;
    }

    public void startAt(int index) {
        state = 2;
        isFinished = false;
        isTransitioning = false;

        setOffset(index);

        // setOffset has already run even for an out-of-range index. A negative index resets all
        // bars, and one past the end marks all completed, with no bar started.
        if (index < 0)
            return;
        if (index >= bars.size())
            return;

        bars.get(index).startProgress();
    }

    public void setOffset(int offset) {
        currentIndex = offset;
        for (int i = 0; i < bars.size(); i++) {
            if (i < offset) {
                bars.get(i).setCompleted();
            } else if (i >= offset) {
                bars.get(i).reset();
            }
        }
    }
    // endregion

    // region: Properties
    
    public void setStoriesCount(int count) {
        storiesCount = count;
        rebuildBars();
    }

    /**
     * Takes the count from the array length, so each bar gets its own duration; {3000, 5000}
     * builds two bars. An empty array builds none.
     */
    public void setStoriesCountWithDurations(@NonNull final long[] durations) {
        storiesCount = durations.length;

        rebuildBars();

        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setDuration2(durations[i]);
            bars.get(i).setListener(createBarListener(i));
        }
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    /**
     * Applies one duration to every existing bar and attaches its callback without rebuilding, so
     * the count must be set first.
     */
    public void setStoryDuration(final long duration) {
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setDuration2(duration);
            bars.get(i).setListener(createBarListener(i));
        }
    }
    // endregion

    // region: Types & Emitter
    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }
    // endregion
}
