package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpFileDownloader;

import okhttp3.OkHttpClient;

/**
 * Stand-in for Fetch2's configuration (com.tonyodev.fetch2), which no registry serves. Retry on
 * network gain and logging are accepted but not done.
 */
public class DownloadConfig {

    final int concurrentLimit;
    final OkHttpFileDownloader downloader;
    final long progressInterval;

    private DownloadConfig(Builder builder) {
        concurrentLimit = builder.concurrentLimit;
        downloader = builder.downloader != null ? builder.downloader : new OkHttpFileDownloader(new OkHttpClient());
        progressInterval = builder.progressInterval;
    }

    public static class Builder {
        private int concurrentLimit = 1;
        private OkHttpFileDownloader downloader;
        private long progressInterval = 2000L;

        /**
         * The context is not kept, unlike Fetch2's builder, which holds on to the application
         * context.
         */
        public Builder(Context context) {
        }

        public Builder setConcurrentLimit(int concurrentLimit) {
            this.concurrentLimit = concurrentLimit;
            return this;
        }

        public Builder setDownloader(OkHttpFileDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        /** Milliseconds between two progress reports of a download. */
        public Builder setProgressInterval(long progressInterval) {
            this.progressInterval = progressInterval;
            return this;
        }

        public Builder enableRetryOnNetworkGain(boolean enable) {
            return this;
        }

        public Builder enableLogging(boolean enable) {
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
