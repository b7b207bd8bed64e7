package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for Fetch2's download manager (com.tonyodev.fetch2), which no registry serves. It
 * downloads for real with the configured OkHttp client, up to the concurrent limit at once, in the
 * order enqueued, and reports to its listeners on the main thread. A failed download is not
 * retried.
 */
public class Fetch {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Fetch getInstance(DownloadConfig config) {
            return new Fetch(config);
        }
    }

    private final DownloadConfig config;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    private Fetch(DownloadConfig config) {
        this.config = config;
        this.executor = Executors.newFixedThreadPool(config.concurrentLimit);
    }

    public void addListener(DownloadEventListener listener) {
        listeners.add(listener);
    }

    /** The two callbacks say, on the main thread, whether the request was queued. */
    public void enqueue(Request request, Func<Request> onEnqueued, Func<DownloadError> onFailed) {
        if (closed) {
            mainHandler.post(() -> onFailed.call(DownloadError.FETCH_CLOSED));
            return;
        }
        Download download = new Download(request);
        mainHandler.post(() -> {
            onEnqueued.call(request);
            for (DownloadEventListener listener : listeners) {
                listener.onAdded(download);
                listener.onQueued(download, false);
            }
        });
        executor.execute(() -> run(download));
    }

    /** Stops every download still running; their partial files are deleted. */
    public void close() {
        closed = true;
        executor.shutdownNow();
    }

    private void run(Download download) {
        if (closed)
            return;
        post(listener -> listener.onStarted(download, Collections.emptyList(), 1));
        File file = new File(download.request.file);
        okhttp3.Request httpRequest = new okhttp3.Request.Builder().url(download.request.url).build();
        long start = System.currentTimeMillis();
        try (Response response = config.downloader.client.newCall(httpRequest).execute()) {
            if (!response.isSuccessful())
                throw new IOException("HTTP " + response.code());
            ResponseBody body = response.body();
            long total = body.contentLength();
            File parent = file.getParentFile();
            if (parent != null)
                parent.mkdirs();
            long done = 0;
            long lastReport = start;
            // The file is always written afresh from byte zero. Fetch2 can resume a partly
            // downloaded file where it stopped.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (closed) {
                        out.close();
                        file.delete();
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= config.progressInterval) {
                        lastReport = now;
                        download.update(done, total);
                        long bytesPerSecond = done * 1000 / Math.max(1, now - start);
                        long eta = total > 0 && bytesPerSecond > 0 ? (total - done) * 1000 / bytesPerSecond : -1;
                        post(listener -> listener.onProgress(download, eta, bytesPerSecond));
                    }
                }
            }
            download.update(done, total > 0 ? total : done);
            post(listener -> listener.onCompleted(download));
        } catch (IOException e) {
            file.delete();
            if (closed)
                return;
            // Every failure, whatever its status or cause, is reported as DOWNLOAD_FAILED. Fetch2
            // gives distinct error values for causes such as a failed request or a full disk.
            post(listener -> listener.onError(download, DownloadError.DOWNLOAD_FAILED, e));
        }
    }

    private interface Event {
        void send(DownloadEventListener listener);
    }

    private void post(Event event) {
        mainHandler.post(() -> {
            for (DownloadEventListener listener : listeners)
                event.send(listener);
        });
    }
}
