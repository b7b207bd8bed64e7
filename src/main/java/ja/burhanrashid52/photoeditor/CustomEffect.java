package ja.burhanrashid52.photoeditor;

import android.graphics.ColorFilter;

/**
 * A caller-made effect for PhotoEditorView.setFilterEffect: a colour filter laid over the source
 * image.
 */
public class CustomEffect {

    final ColorFilter colorFilter;

    public CustomEffect(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }
}
