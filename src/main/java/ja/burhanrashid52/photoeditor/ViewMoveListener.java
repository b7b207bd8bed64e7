package ja.burhanrashid52.photoeditor;

import android.view.View;

/**
 * Told by MultiTouchListener when the user starts dragging an item and when the drag ends.
 */
public interface ViewMoveListener {

    void onMoveStarted(View view);

    void onMoveFinished(View view);
}
