/*
 * Implements AdEventListener with empty handlers except zza. zza calls the forwarding callback
 * only when the render context's forwardsEvents flag is set, so every other event is ignored.
 */
package ir.tapsell.plus;

public final class PlaybackListener implements AdEventListener {
    private final ForwardingCallback callback;
    private final RenderContext config;

    PlaybackListener(RenderContext renderContext, ForwardingCallback callback) {
        this.config = renderContext;
        this.callback = callback;
    }

    @Override
    public final void onEvent(EventPayload payload, String str, String str2) {
    }

    @Override
    public final void zza() {
        if (this.config.forwardsEvents) {
            this.callback.forward();
        }
    }

    @Override
    public final void zzb() {
    }

    @Override
    public final void zzc() {
    }

    @Override
    public final void zze() {
    }

    @Override
    public final void zzf() {
    }
}
