package ja.burhanrashid52.photoeditor;

/**
 * The kinds of item the editor puts on a PhotoEditorView; reported to OnPhotoEditorListener and
 * kept in each item's ViewTag.
 */
public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
