/*
 * Runnable that gets a cache service from a client, fetches an entry for one key and reports
 * either a stream or an exception to a callback. Each failure path logs, calls onFailure and then
 * disconnects the request's owner. The success path calls onSuccess and returns without
 * disconnecting.
 */
package ir.tapsell.plus;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzaxy;
import com.google.android.gms.internal.ads.zzayb;

import java.io.IOException;
import java.io.PushbackInputStream;

public final class CacheReadTask implements Runnable {
    public final CacheRequest request;
    public final CacheClient cacheClient;
    public final zzayb entryKey;
    public final ResultCallback callback;

    public CacheReadTask(final CacheRequest request, final CacheClient cacheClient, final zzayb entryKey, final ResultCallback callback) {
        this.request = request;
        this.cacheClient = cacheClient;
        this.entryKey = entryKey;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final CacheRequest request = this.request;
        final CacheClient cacheClient = this.cacheClient;
        final ResultCallback callback = this.callback;
        CacheService service;
        boolean isLowConfidence;
        try {
            // If either call throws, the task fails and returns before any fetch is tried.
            service = cacheClient.getService();
            isLowConfidence = cacheClient.isLowConfidence();
        } catch (final IOException | RemoteException ex) {
            final Exception t = (Exception) ex;
            AdLogger.logWithException("Unable to obtain a cache service instance.", t);
            callback.onFailure(t);
            ServiceConnector.disconnect(request.owner);
            return;
        }
        final zzayb entryKey = this.entryKey;
        try {
            zzaxy entry;
            // The low-confidence flag selects fetchAdBySource instead of fetchAd for the same key.
            if (isLowConfidence) {
                entry = service.fetchAdBySource(entryKey);
            } else {
                entry = service.fetchAd(entryKey);
            }
            if (entry.q()) {
                // When entry.q() is false, no stream is built and the callback fails with "No
                // entry contents."
                final PushbackInputStream entryStream = new CacheEntryStream(request, entry.o(), 1);
                // One byte is read to prove the stream is not already at its end. A result of -1
                // means end of stream and becomes an IOException, which the handler below reports.
                final int read = entryStream.read();
                if (read == -1) {
                    throw new IOException("Unable to read from cache.");
                }
                // The byte is pushed back into the one-byte pushback buffer, so the consumer reads
                // the stream from its first byte.
                entryStream.unread(read);
                callback.onSuccess(StreamOptions.create(entryStream, entry.p(), entry.s(), entry.h(), entry.r()));
                // Returning here skips the disconnect that the non-success paths perform.
                return;
            }
            callback.onFailure(new RuntimeException("No entry contents."));
            ServiceConnector.disconnect(request.owner);
        } catch (final IOException | RemoteException ex2) {
            final Exception t2 = (Exception) ex2;
            AdLogger.logWithException("Unable to obtain a cache service instance.", t2);
            callback.onFailure(t2);
            ServiceConnector.disconnect(request.owner);
        }
    }
}
