/*
 * Load callback for a SignalLoader that records result codes in the loader's recorder, but only
 * when the codeTracking flag is on. On success it records the code and secondary code from the
 * render request's details. On failure it records a code parsed from the error message.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.client.zzba;

import java.util.regex.Matcher;

final class SignalCallback implements LoadCallback {

    final SignalLoader owner;

    SignalCallback(SignalLoader owner) {
        this.owner = owner;
    }


    @Override
    public final void onSuccess(Object obj) {
        RenderRequest request = (RenderRequest) obj;

        FeatureFlag interstitialFlag = FeatureFlags.codeTracking;
        // The flag value is cast to Boolean and unboxed, so it must be stored as a non-null
        // Boolean.
        if ((Boolean) zzba.zzc().get(interstitialFlag)) {
            int queryIndex = request.result.details.code;
            SignalLoader.getRecorder(this.owner).recordCode(queryIndex);
            SignalLoader.getRecorder(this.owner).recordSecondaryCode(request.result.details.secondaryCode);
        }
    }

    // Reads the numeric code out of the failure message
    @Override
    public final void onFailure(Throwable error) {
        FeatureFlag interstitialFlag = FeatureFlags.codeTracking;
        if ((Boolean) zzba.zzc().get(interstitialFlag)) {
            Matcher m = SignalLoader.getErrorPattern().matcher(error.getMessage());
            // Messages that do not fully match the loader's error pattern are dropped without
            // recording; group one must hold digits for parseInt.
            if (m.matches()) {
                String group1 = m.group(1);
                int intValue = Integer.parseInt(group1);
                SignalLoader.getRecorder(this.owner).recordCode(intValue);
            }
        }
    }
}
