package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's Request (com.tonyodev.fetch2), which no registry serves: a URL to download
 * into a file. Its priority and network type change nothing.
 */
public class Request {

    final String url;
    final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setPriority(DownloadPriority priority) {
    }

    public void setNetworkType(DownloadNetworkType networkType) {
    }
}
