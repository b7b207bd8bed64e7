/*
 * Drives the photo editor inside a Robolectric activity. One test adds an emoji and a text, checks
 * undo and redo by the count of added views, and then saves the 400x400 layout to a JPEG in the
 * cache directory. The other adds two image stickers, each with two picture addresses, and taps
 * each one once. editorOnScreen builds the same editor setup for both tests, and tap sends a press
 * and release at one point.
 */
package ja.burhanrashid52.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    @Test
    public void storyEditorAddsUndoesRedoesAndSaves() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        PhotoEditorView view = new PhotoEditorView(activity);
        PhotoEditor editor = editorOnScreen(activity, root, view);

        // The emoji is added first, so a single undo takes away only the text.
        editor.addEmoji("\uD83C\uDF70");
        editor.addText(false, "#FFFFFF", Color.WHITE, 20);
        assertEquals(2, editor.getAddedViewsSize());
        assertTrue(editor.undo()); // the text goes, the emoji stays
        assertEquals(1, editor.getAddedViewsSize());
        assertFalse(editor.redo()); // the text is back, nothing left to redo
        assertEquals(2, editor.getAddedViewsSize());

        // Without a measure and layout pass the views have zero size, so nothing would be drawn
        // into the saved file.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);
        File out = new File(activity.getCacheDir(), "story.jpg");
        AtomicReference<String> saved = new AtomicReference<>();
        // Either callback fills saved, so the loop below stops on failure too and the assertion
        // then shows the exception.
        editor.saveAsFile(out.getPath(), new PhotoEditor.OnSaveListener() {
            @Override
            public void onSuccess(String imagePath) {
                saved.set(imagePath);
            }

            @Override
            public void onFailure(Exception exception) {
                saved.set("failed: " + exception);
            }
        });
        // The loop gives up after 250 rounds of 20 ms, about five seconds. Idling the main looper
        // lets a result that is posted to the main thread reach the listener.
        for (int i = 0; i < 250 && saved.get() == null; i++) { // the file is written on a background thread
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // If neither callback ran in time, saved is still null and this assertion fails.
        assertEquals(out.getPath(), saved.get());
        assertTrue(out.length() > 0);
    }

    @Test
    public void eachImageStickerTappedShowsItsOwnNextPicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        PhotoEditorView view = new PhotoEditorView(activity);
        PhotoEditor editor = editorOnScreen(activity, root, view);

        editor.addImage(new JSONArray("[\"https://cdn.recipes.example/a0.png\", \"https://cdn.recipes.example/a1.png\"]"), 100);
        // A sticker just added is the last child of the PhotoEditorView, so it is taken before the
        // next one is added.
        View first = view.getChildAt(view.getChildCount() - 1);
        editor.addImage(new JSONArray("[\"https://cdn.recipes.example/b0.png\", \"https://cdn.recipes.example/b1.png\"]"), 100);
        View second = view.getChildAt(view.getChildCount() - 1);
        tap(first);
        tap(second);
        // One tap moves each sticker's tag from the first address of its own array to the second.
        // This shows the two stickers keep separate state.
        assertEquals("https://cdn.recipes.example/a1.png", ((ViewTag) first.getTag()).getValue());
        assertEquals("https://cdn.recipes.example/b1.png", ((ViewTag) second.getTag()).getValue());
    }

    /** The editor over a 400x400 view, with its trash view, shown in root on the activity's screen. */
    private static PhotoEditor editorOnScreen(Activity activity, FrameLayout root, PhotoEditorView view) {
        // The trash view is a plain View that the Builder takes along with the editor view.
        View trash = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(400, 400));
        root.addView(trash);
        activity.setContentView(root);
        return new PhotoEditor.Builder(activity, view, trash).build();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events are at (10, 10), inside the view. The release comes 50 ms after the press,
        // so together they read as a short tap.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        // Events from obtain come from a shared pool and go back to it once dispatched.
        down.recycle();
        up.recycle();
    }
}
