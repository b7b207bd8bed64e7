/*
 * Builds a new AdService each time get() is called, taking one dependency from each of the nine
 * injected InstanceProvider fields and passing them, in order, to the AdService constructor. The
 * providers are stored as given and are only read inside get(). Three of them are cast to their
 * own provider types (RequestInfoProvider, IdProvider, SettingsProvider) before they are queried.
 * The wiring code must therefore pass objects of exactly those types in the matching constructor
 * positions, or get() fails with a ClassCastException.
 */
package ir.tapsell.plus;

import android.content.Context;

import com.google.android.gms.internal.ads.zzcbt;

public final class AdServiceProvider implements Supplier2 {
    private final InstanceProvider coreProvider;
    private final InstanceProvider requestProvider;
    private final InstanceProvider idProvider;
    private final InstanceProvider sessionProvider;
    private final InstanceProvider contextProvider;
    private final InstanceProvider settingsProvider;
    private final InstanceProvider storageProvider;
    private final InstanceProvider loggerProvider;
    private final InstanceProvider clientProvider;

    public AdServiceProvider(InstanceProvider coreProvider, InstanceProvider requestProvider, InstanceProvider idProvider, InstanceProvider sessionProvider, InstanceProvider contextProvider, InstanceProvider settingsProvider, InstanceProvider storageProvider, InstanceProvider loggerProvider, InstanceProvider clientProvider) {
        this.coreProvider = coreProvider;
        this.requestProvider = requestProvider;
        this.idProvider = idProvider;
        this.sessionProvider = sessionProvider;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.storageProvider = storageProvider;
        this.loggerProvider = loggerProvider;
        this.clientProvider = clientProvider;
    }

    @Override // ir.tapsell.plus.Supplier2
    public final Object get() {
        AdCore core = (AdCore) this.coreProvider.get();
        // The request provider is read through getRequestInfo() rather than get(), so it has to be
        // a RequestInfoProvider.
        zzcbt requestInfo = ((RequestInfoProvider) this.requestProvider).getRequestInfo();
        String id = ((IdProvider) this.idProvider).get();
        String session = (String) this.sessionProvider.get();
        Context context = (Context) this.contextProvider.get();
        AdSettings settings = ((SettingsProvider) this.settingsProvider).getSettings();
        AdStorage storage = (AdStorage) this.storageProvider.get();
        // The value from loggerProvider is cast to Clock2 and fills that position in the AdService
        // constructor, so its type must match.
        Clock2 clock2 = (Clock2) this.loggerProvider.get();
        AdClient client = (AdClient) this.clientProvider.get();
        // Nothing is cached, so every call returns a new AdService. Whether the dependencies are
        // shared between those instances depends on what each provider returns.
        return new AdService(core, requestInfo, id, session, context, settings, storage, clock2, client);
    }
}
