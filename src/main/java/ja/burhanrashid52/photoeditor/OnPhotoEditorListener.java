package ja.burhanrashid52.photoeditor;

import android.view.View;

/**
 * Reports what happens on the editor: a tap on a text item, items added and removed, and the start
 * and end of a brush stroke or a drag.
 */
public interface OnPhotoEditorListener {

    void onEditTextChangeListener(View rootView, String text, int colorCode, int textSize, boolean isBackgroundMode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
