/*
 * Creates a new ContextInfo on each zzb call from a context and version info taken from two
 * injected providers. Those providers must be the ContextProvider and VersionInfoProvider types
 * that the casts expect.
 */
package ir.tapsell.plus;

import android.content.Context;

import com.google.android.gms.internal.ads.zzcbt;

public final class ContextInfoFactory implements Supplier2 {

    private final InstanceProvider contextProvider;
    private final InstanceProvider infoProvider;

    public ContextInfoFactory(InstanceProvider contextProvider, InstanceProvider infoProvider) {
        this.contextProvider = contextProvider;
        this.infoProvider = infoProvider;
    }

    @Override
    public final Object zzb() {
        Context context = ((ContextProvider) this.contextProvider).getContext();
        zzcbt versionInfo = ((VersionInfoProvider) this.infoProvider).getVersionInfo();

        return new ContextInfo(context, versionInfo);
    }
}
