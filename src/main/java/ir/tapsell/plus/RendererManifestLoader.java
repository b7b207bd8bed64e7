/*
 * Asynchronous step that records each incoming RenderBundle in the shared LoaderState. It then
 * passes the bundle to FirstPartyRenderLoader only when every renderer name in every render
 * context contains "FirstPartyRenderer". Otherwise it completes with an immediate null future.
 */
package ir.tapsell.plus;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Iterator;

public final class RendererManifestLoader implements AsyncTransform {
    public final ManifestStore manifestStore;
    public final LoaderState state;
    public final FirstPartyRenderLoader executor;

    public RendererManifestLoader(ManifestStore manifestStore, LoaderState state, FirstPartyRenderLoader executor) {
        this.manifestStore = manifestStore;
        this.state = state;
        this.executor = executor;
    }

    @Override
    public final ListenableFuture zza(Object obj) {
        RenderBundle bundle = (RenderBundle) obj;
        // The state is updated before the check, so even a bundle that is not handed on replaces
        // the stored one.
        this.state.bundle = bundle;
        // Hand off only when there is at least one renderer and all of them are first-party.
        boolean found = false;
        for (RenderContext renderContext : bundle.renderGroup.renderContexts) {
            Iterator it = renderContext.rendererNames.iterator();
            while (it.hasNext()) {
                if (!((String) it.next()).contains("FirstPartyRenderer")) {
                    return FutureUtils.immediate(null);
                }
                found = true;
            }
        }
        // found stays false when no context lists any renderer, which returns null. Names
        // ["FirstPartyRendererA"] alone load the bundle, while adding a context with ["X"] returns
        // null inside the loop.
        if (found) {
            return this.executor.load(FutureUtils.immediate(bundle));
        }
        return FutureUtils.immediate(null);
    }
}
