/*
 * Moves, scales and rotates the view it is attached to from that view's touch events, and reports
 * clicks and the start and end of each touch. ACTION_DOWN records the raw start point and time. A
 * one-finger MOVE translates the view by raw-coordinate deltas once the finger passes the touch
 * slop. When a second finger lands, the finger span, the angle, and the view's scale and rotation
 * are saved, and later two-finger MOVEs set scale and rotation relative to them. UP or CANCEL
 * fires click or long click only for an UP that did not move, then the end callbacks.
 */
package ja.burhanrashid52.photoeditor;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Touch handling of an item on the PhotoEditorView: one finger drags it, two fingers scale and
 * rotate it (text only scales when pinch scaling of text is on). A short touch that did not move
 * is a click, a longer one a long click. The move listener hears the start and the end of every
 * touch, the editor listener the same with the item's ViewType.
 */
class MultiTouchListener implements View.OnTouchListener {

    /**
     * When false, text items only rotate under two fingers; items of every other type, and views
     * without a ViewTag, still scale.
     */
    private final boolean pinchTextScalable;
    private final OnPhotoEditorListener onPhotoEditorListener;
    private OnGestureControl onGestureControl;
    private ViewMoveListener onMoveListener;

    /**
     * Screen (raw) coordinates of the drag finger at the last applied move; raw coordinates stay
     * fixed while the view itself shifts under the finger, so deltas do not feed back.
     */
    private float lastRawX, lastRawY;
    /**
     * Baseline of a two-finger gesture, taken when the second finger lands: finger distance,
     * finger angle in degrees, and the view's scale and rotation then. startSpan 0 means there is
     * no usable baseline.
     */
    private float startSpan, startAngle, startScale, startRotation;
    private long downTime;
    /**
     * Set once a drag passes the slop or any two-finger move happens; it stops the touch from
     * counting as a click.
     */
    private boolean moved;

    interface OnGestureControl {
        void onClick();

        void onLongClick();
    }

    MultiTouchListener(View parentView, PhotoEditorView photoEditorView, ImageView sourceImage,
                       boolean pinchTextScalable, OnPhotoEditorListener onPhotoEditorListener) {
        this.pinchTextScalable = pinchTextScalable;
        this.onPhotoEditorListener = onPhotoEditorListener;
    }

    void setOnGestureControl(OnGestureControl onGestureControl) {
        this.onGestureControl = onGestureControl;
    }

    void setOnMoveListener(ViewMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    /**
     * Null when the tag is not a ViewTag; the editor listener receives that null unchanged.
     */
    private ViewType viewTypeOf(View view) {
        return view.getTag() instanceof ViewTag ? ((ViewTag) view.getTag()).getViewType() : null;
    }

    /**
     * Distance between pointers 0 and 1, so the event must hold at least two pointers.
     */
    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Angle of the line from pointer 0 to pointer 1 in degrees, from -180 to 180.
     */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /**
     * Maps a copy of the event through the view's own matrix, so that span and angle are measured
     * in the parent's orientation and do not change as the view rotates or scales; the caller must
     * recycle the copy.
     */
    private static MotionEvent inParent(View view, MotionEvent event) {
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(view.getMatrix());
        return parentEvent;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                downTime = event.getEventTime();
                moved = false;
                // Draws the touched item above its siblings.
                view.bringToFront();
                if (onMoveListener != null) {
                    onMoveListener.onMoveStarted(view);
                }
                if (onPhotoEditorListener != null) {
                    onPhotoEditorListener.onStartViewChangeListener(viewTypeOf(view));
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the baseline; a third finger leaves it alone.
                if (event.getPointerCount() == 2) {
                    MotionEvent parentEvent = inParent(view, event);
                    startSpan = span(parentEvent);
                    startAngle = angle(parentEvent);
                    parentEvent.recycle();
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    moved = true;
                    MotionEvent parentEvent = inParent(view, event);
                    float currentSpan = span(parentEvent);
                    float currentAngle = angle(parentEvent);
                    parentEvent.recycle();
                    // Scale is relative to the baseline; for example, startScale 1 with the span
                    // going from 200 to 300 gives 1.5. The startSpan check avoids dividing by zero
                    // and skips scaling after a finger has lifted.
                    if (startSpan > 0 && (pinchTextScalable || viewTypeOf(view) != ViewType.TEXT)) {
                        float scale = startScale * currentSpan / startSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    // For example, startRotation 10, startAngle 30 and currentAngle 75 give 55
                    // degrees.
                    view.setRotation(startRotation + currentAngle - startAngle);
                } else {
                    float dx = event.getRawX() - lastRawX;
                    float dy = event.getRawY() - lastRawY;
                    // The last point only advances when a move is applied, so small jitter adds up
                    // from the down point until it passes the slop; after that, every delta is
                    // applied.
                    if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                        moved = true;
                        view.setTranslationX(view.getTranslationX() + dx);
                        view.setTranslationY(view.getTranslationY() + dy);
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left stays the drag finger.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // getRawX/getRawY belong to pointer 0; adding the remaining finger's local offset
                // from pointer 0 gives that finger's screen position. This keeps the drag from
                // jumping when it continues.
                lastRawX = event.getRawX() + event.getX(index) - event.getX();
                lastRawY = event.getRawY() + event.getY(index) - event.getY();
                // Stops scaling until a new second finger lands. Rotation still follows while two
                // or more fingers remain.
                startSpan = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL never clicks. The choice is made at release: held shorter than the
                // long-press timeout is a click, otherwise a long click.
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP && onGestureControl != null) {
                    if (event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                        onGestureControl.onClick();
                    } else {
                        onGestureControl.onLongClick();
                    }
                }
                if (onMoveListener != null) {
                    onMoveListener.onMoveFinished(view);
                }
                if (onPhotoEditorListener != null) {
                    onPhotoEditorListener.onStopViewChangeListener(viewTypeOf(view));
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
