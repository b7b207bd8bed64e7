package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's network type (com.tonyodev.fetch2), which no registry serves.
 */
public enum DownloadNetworkType {
    ALL
}
