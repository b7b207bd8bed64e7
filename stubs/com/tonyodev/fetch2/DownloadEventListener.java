package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

/**
 * Stand-in for Fetch2's listener (com.tonyodev.fetch2), which no registry serves. The stand-in's
 * Fetch sends onAdded, onQueued, onStarted, onProgress and then onCompleted or onError; it never
 * waits for a network, pauses, cancels, removes, deletes or splits a download into blocks.
 */
public interface DownloadEventListener {

    void onAdded(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onWaitingNetwork(Download download);

    void onStarted(Download download, List<DownloadBlock> downloadBlocks, int totalBlocks);

    void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onPaused(Download download);

    void onCompleted(Download download);

    void onError(Download download, DownloadError error, Throwable throwable);

    void onCancelled(Download download);

    void onRemoved(Download download);

    void onDeleted(Download download);
}
