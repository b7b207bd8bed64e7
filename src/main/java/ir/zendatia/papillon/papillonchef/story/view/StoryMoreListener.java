/*
 * Callbacks for the outcome of deleting or reporting a story, identified by a nullable key, and
 * for pause or resume.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import androidx.annotation.Nullable;

public interface StoryMoreListener {
    void onDelete(@Nullable String key);
    void onFailedToDelete(@Nullable String key);
    void onReport(@Nullable String key);
    void onFailedToReport(@Nullable String key);
    void onPauseOrResume(boolean pauseOrResume);
}
