package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's Download (com.tonyodev.fetch2), which no registry serves: the state of one
 * enqueued request.
 */
public class Download {

    final Request request;
    private volatile long downloaded;
    private volatile long total = -1;

    Download(Request request) {
        this.request = request;
    }

    void update(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }

    /** Percent done, or -1 while the size is unknown. */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }
}
