/*
 * Checks under Robolectric how StoriesProgressView moves through its bars and reports onNext,
 * onPrev and onComplete through a listener that logs each event into a list.
 */
package ir.zendatia.papillon.papillonchef.story.view.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import ir.zendatia.papillon.papillonchef.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoriesProgressViewTest {

    @Test
    public void nextWalksTheBarsAndCompletesOnTheLast() {
        StoriesProgressView view = new StoriesProgressView(RuntimeEnvironment.getApplication(), null);
        List<String> events = new ArrayList<>();
        view.setStoriesListener(new StoriesProgressView.StoriesListener() {
            @Override
            public void onNext() {
                events.add("next");
            }

            @Override
            public void onPrev() {
                events.add("prev");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
        view.setStoriesCount(3);
        // three bars with two spacers between them, each bar inflated from its layout
        assertEquals(5, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof PausableProgressBar);

        // From bar 0 the first two next calls report next (0→1, 1→2), the third reports complete
        // on the last bar, and the fourth is ignored.
        view.startAt(0);
        view.next();
        view.next();
        view.next();
        view.next(); // finished: ignored
        assertEquals(List.of("next", "next", "complete"), events);

        view.startAt(1); // bar 0 shows as completed
        View firstMax = view.getChildAt(0).findViewById(R.id.max_progress);
        assertEquals(View.VISIBLE, firstMax.getVisibility());
        view.previous(); // back to bar 0: it is reset
        // Index 3 because the first three events are already in the list.
        assertEquals("prev", events.get(3));
        assertEquals(View.GONE, firstMax.getVisibility());
    }
}
