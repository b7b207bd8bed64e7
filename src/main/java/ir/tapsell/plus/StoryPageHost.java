package ir.tapsell.plus;

/**
 * What a story page tells the story viewer that hosts it (the viewer implements this).
 */
public interface StoryPageHost {
    void onRetryFetchingStoriesPressed(int position);

    void onReachedFirstStory();

    void onReachedLastStory();

    /**
     * The page at this position now receives the viewer's StoryPageEvent events.
     */
    void onSubscribedToEvents(int position);
}
