/*
 * Factory that builds data sources from the application context, an optional transfer observer and
 * an upstream factory. The shorter constructors build the upstream factory from a user agent and
 * the observer.
 */
package ir.tapsell.plus;

import android.content.Context;

public final class TransferDataSourceFactory implements StreamSource.Factory {
    private final Context appContext;
    private final TransferObserver transferListener;
    private final StreamSource.Factory upstreamFactory;

    @Override
    public final com.google.android.exoplayer2.upstream.a create() {
        // Each call creates a new upstream source, so no upstream source is shared between the
        // sources returned.
        return new com.google.android.exoplayer2.upstream.a(this.appContext, this.transferListener, this.upstreamFactory.create());
    }

    public TransferDataSourceFactory(Context context, String userAgent) {
        // Delegates with a null observer.
        this(context, userAgent, null);
    }

    public TransferDataSourceFactory(Context context, String userAgent, TransferObserver listener) {
        this(context, listener, new com.google.android.exoplayer2.upstream.c(userAgent, listener));
    }

    public TransferDataSourceFactory(Context context, TransferObserver listener, StreamSource.Factory upstream) {
        // Keeps the application context instead of the passed-in context.
        this.appContext = context.getApplicationContext();
        this.transferListener = listener;
        this.upstreamFactory = upstream;
    }
}
