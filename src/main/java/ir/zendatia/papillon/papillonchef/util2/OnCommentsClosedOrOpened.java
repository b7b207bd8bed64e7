package ir.zendatia.papillon.papillonchef.util2;

/**
 * Told once the server has closed or reopened commenting on a picture or video.
 */
public interface OnCommentsClosedOrOpened {
    void onClosed();

    void onOpened();
}
