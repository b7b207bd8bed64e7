package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's download priority (com.tonyodev.fetch2), which no registry serves.
 */
public enum DownloadPriority {
    HIGH
}
