package ir.tapsell.plus;

/**
 * Told when a feed list has been replaced, so the pull-to-refresh indicator can stop.
 */
public interface FeedRefreshListener {
    void a();
}
