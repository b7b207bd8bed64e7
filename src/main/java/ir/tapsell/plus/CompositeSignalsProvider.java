/*
 * Assembles a new kT0 on each zzb call from the current values of eight providers. Five are read
 * through Rx1.zzb. The context, version and token providers are cast to Uw0, jx0 and bx0 and read
 * directly. Those three arguments must therefore be instances of those types, or zzb throws
 * ClassCastException.
 */
package ir.tapsell.plus;

import android.content.Context;

import com.google.android.gms.internal.ads.zzcbt;

public final class CompositeSignalsProvider implements Bx1 {
    private final Rx1 sessionProvider;
    private final Rx1 settingsProvider;
    private final Rx1 signalsProvider;
    private final Rx1 contextProvider;
    private final Rx1 versionProvider;
    private final Rx1 adProvider;
    private final Rx1 requestProvider;
    private final Rx1 tokenProvider;

    public CompositeSignalsProvider(Rx1 sessionProvider, Rx1 settingsProvider, Rx1 signalsProvider,
                                    Rx1 contextProvider, Rx1 versionProvider, Rx1 adProvider,
                                    Rx1 requestProvider, Rx1 tokenProvider) {
        this.sessionProvider = sessionProvider;
        this.settingsProvider = settingsProvider;
        this.signalsProvider = signalsProvider;
        this.contextProvider = contextProvider;
        this.versionProvider = versionProvider;
        this.adProvider = adProvider;
        this.requestProvider = requestProvider;
        this.tokenProvider = tokenProvider;
    }

    @Override
    public final Object zzb() {
        sT0 session = (sT0) this.sessionProvider.zzb();
        KT0 settings = (KT0) this.settingsProvider.zzb();
        US0 signals = (US0) this.signalsProvider.zzb();
        Context ctx = ((Uw0) this.contextProvider).a();
        zzcbt cbt = ((jx0) this.versionProvider).a();
        fT0 adDisplay = (fT0) this.adProvider.zzb();
        FT0 request = (FT0) this.requestProvider.zzb();
        String token = ((bx0) this.tokenProvider).zzb();
        // The values are passed in the order of kT0's constructor parameters, which matches the
        // field order above.
        return new kT0(session, settings, signals, ctx, cbt, adDisplay, request, token);
    }
}
