package ir.zendatia.papillon.papillonchef;

/**
 * Told by the video trimmer once the chosen video is ready to be trimmed.
 */
public interface VideoEventListener {

    void onVideoPrepared();
}
