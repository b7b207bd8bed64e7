/*
 * Builds one AdRequestParams per create() call from three injected sources. The sources supply ad
 * signals, a JSON payload and a type string. Each result gets a freshly generated UUID.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.zzcbt;

import java.util.UUID;

import org.json.JSONObject;

public final class AdRequestFactory implements Supplier2 {

    private final InstanceSource adSignalsProvider;
    private final InstanceSource jsonProvider;
    private final InstanceSource typeProvider;

    public AdRequestFactory(InstanceSource adSignalsProvider, InstanceSource jsonProvider, InstanceSource typeProvider) {
        this.adSignalsProvider = adSignalsProvider;
        this.jsonProvider = jsonProvider;
        this.typeProvider = typeProvider;
    }

    @Override
    public final Object create() {
        zzcbt adSignals = ((AdInfoModule) adSignalsProvider).provide();
        JSONObject json = (JSONObject) jsonProvider.create();
        String type = (String) typeProvider.create();
        // Only the exact lowercase string "native" marks the request as native, and a null type
        // yields false rather than throwing.
        boolean isNative = "native".equals(type);
        zzt.zzp();
        // The id is generated on every call, so two params objects from the same factory never
        // share an identifier.
        String uuid = UUID.randomUUID().toString();
        return new AdRequestParams(
                uuid,
                adSignals,
                type,
                json,
                false,
                isNative
        );
    }
}
