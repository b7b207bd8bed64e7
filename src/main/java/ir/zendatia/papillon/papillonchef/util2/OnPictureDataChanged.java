package ir.zendatia.papillon.papillonchef.util2;

/**
 * Told the new caption or name once the server has saved it.
 */
public interface OnPictureDataChanged {
    void onCaptionChanged(String caption);

    void onNameChanged(String name);
}
