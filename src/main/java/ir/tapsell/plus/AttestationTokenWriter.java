/*
 * Adds an attestation token to the "pii" object of the JSON payload passed to write, under the key
 * "attok"; a null or empty token adds nothing, and a JSONException is logged rather than thrown.
 */
package ir.tapsell.plus;

import android.text.TextUtils;

import com.google.android.gms.ads.internal.util.zzbw;
import com.google.android.gms.ads.internal.util.zze;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttestationTokenWriter implements TokenWriter {
    private final String token;

    public AttestationTokenWriter(String token) {
        this.token = token;
    }

    @Override
    public final void write(Object object) {
        JSONObject json = (JSONObject) object;
        try {
            JSONObject pii = zzbw.zzf(json, "pii");
            if (!TextUtils.isEmpty(token)) {
                pii.put("attok", token);
            }
        } catch (JSONException e) {
            zze.zzb("Failed putting attestation token.", e);
        }
    }
}
