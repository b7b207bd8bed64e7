package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's error (com.tonyodev.fetch2), which no registry serves.
 */
public enum DownloadError {
    /** The request came after close(). */
    FETCH_CLOSED,
    /** The connection or the file failed. */
    DOWNLOAD_FAILED
}
