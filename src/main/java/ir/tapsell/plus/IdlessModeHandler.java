/*
 * Handles parameter maps from the ad service. An optional "gad_idless" flag updates the ad
 * settings and, when true, clears stored ad data as gated by feature flags. All other entries are
 * then forwarded as string parameters.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.zzg;
import com.google.android.gms.ads.internal.zzt;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Applies the "gad_idless" setting and clears stored ad data when idless mode is turned on.
 * The remaining entries are passed on as a bundle.
 */
public final class IdlessModeHandler implements ParamsHandler {

    private final zzg settings;
    private final Context context;

    public IdlessModeHandler(final Context context) {
        this.settings = zzt.zzo().getAdSettings();
        this.context = context;
    }

    @Override
    public final void handleIdlessMessage(Map map) {
        // An empty map returns before anything else, so no parameter update is sent at all.
        if (map.isEmpty()) {
            return;
        }
        // When the key is absent, the settings stay as they are but the other entries are still
        // forwarded.
        String str = (String) map.get("gad_idless");
        if (str != null) {
            zzg settings =
                    this.settings;
            // Only "true", in any letter case, gives true, so a malformed value switches idless
            // mode off.
            boolean idless = Boolean.parseBoolean(str);
            settings.zzH(idless);
            if (idless) {
                Context context = this.context;
                if (((Boolean) zzba.zzc().getFlag(AdFlags.deleteOfflineUploadDb)).booleanValue()) {
                    context.deleteDatabase("OfflineUpload.db");
                }
                // Clearing runs in order: the primary store is cleared and reset, then the
                // secondary store is cleared. An IOException skips the remaining steps and is
                // reported rather than thrown.
                try {
                    PrimaryStore primaryStore = PrimaryStore.getInstance(context);
                    SecondaryStore secondaryStore = SecondaryStore.getInstance(context);
                    primaryStore.clear();
                    primaryStore.reset();
                    secondaryStore.clear();
                    if (((Boolean) zzba.zzc().getFlag(AdFlags.clearExtraStorage)).booleanValue()) {
                        secondaryStore.clearExtra();
                    }
                    if (((Boolean) zzba.zzc().getFlag(AdFlags.clearAdditionalStorage)).booleanValue()) {
                        secondaryStore.clearAdditional();
                    }
                } catch (IOException e) {
                    zzt.zzo().reportError(e, "clearStorageOnIdlessMode");
                }
            }
        }
        // The key is removed from the caller's map before the bundle is built, so it is never
        // forwarded and the caller sees the map changed.
        map.remove("gad_idless");
        Bundle bundle = new Bundle();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            // Keys and values must be Strings; any other type causes a ClassCastException here.
            bundle.putString((String) entry.getKey(), (String) entry.getValue());
        }
        zzt.zzn().updateParams(bundle);
    }
}
