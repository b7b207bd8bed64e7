/*
 * Receives ad load results and forwards them to an AdListenerBridge taken from the holder's
 * listener field. Mapper and view results are first stored on the outer AdapterHost and only then
 * reported through onLoaded. Failures pass their error object straight through, and string errors
 * go to onError with code 0.
 */
package ir.tapsell.plus;

import android.view.View;

import com.google.android.gms.ads.internal.client.zze;

final class AdViewListenerAdapter extends AdLoadCallback {
    private final ListenerHolder delegate;
    final AdapterHost outer;


    AdViewListenerAdapter(AdapterHost parent, ListenerHolder listener, ConstructorToken unused) {
        super();
        this.outer = parent;
        this.delegate = listener;
    }


    @Override
    public final void onFailure(zze error) {
        AdListenerBridge listener = (AdListenerBridge) this.delegate.listener;
        listener.onFailure(error);
    }


    @Override
    public final void onMapperLoaded(AdMapper mapper) {
        // The host is updated before onLoaded fires, so anything the listener triggers already
        // sees the new mapper.
        AdapterHost.setMapper(this.outer, mapper);
        AdListenerBridge listener = (AdListenerBridge) this.delegate.listener;
        listener.onLoaded();
    }

    @Override
    public final void onViewLoaded(WrappedObject wrapped) {
        // The unwrapped object must be a View; anything else fails the cast before the host or the
        // listener is touched.
        View view = (View) WrappedObjects.unwrap(wrapped);
        AdapterHost.setView(this.outer, view);
        AdListenerBridge listener = (AdListenerBridge) this.delegate.listener;
        listener.onLoaded();
    }

    @Override
    public final void onError(String str) {
        AdListenerBridge listener = (AdListenerBridge) this.delegate.listener;
        listener.onError(0, str);
    }
}
