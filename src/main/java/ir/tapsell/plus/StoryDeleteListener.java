package ir.tapsell.plus;

/**
 * Results of the actions on one story (StoryMoreDialog and the highlights sheet): deletion done or
 * failed with the server's message (may be null), a request to pause or resume playing, and a change
 * of the user's highlights.
 */
public interface StoryDeleteListener {
    void onSuccess(String message);

    void onFailure(String message);

    void onPauseOrResume(boolean pause);

    void onHighlightsChanged();
}
