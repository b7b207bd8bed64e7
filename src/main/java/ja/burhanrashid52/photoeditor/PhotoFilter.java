package ja.burhanrashid52.photoeditor;

/**
 * Filters that PhotoEditorView.setFilterEffect applies to the source image. NONE removes any filter.
 */
public enum PhotoFilter {
    NONE
}
