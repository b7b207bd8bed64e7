package ir.tapsell.plus;

/**
 * Result of StoryUtils.deleteStories, with the last message the server sent (may be null).
 */
public interface BatchDeleteListener {
    void onSuccess(String message);

    void onFailure(String message);
}
