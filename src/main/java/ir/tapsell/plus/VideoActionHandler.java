/*
 * Handles an action map for an ad view: "pause" calls zzbk, "resume" calls zzbl, and any other or
 * missing action does nothing.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.zzl;

import java.util.Map;

final class VideoActionHandler implements ConfigListener {

    @Override
    public final void onEvent(Object obj, Map map) {
        zzl controller = (AdsView) obj;
        String str = (String) map.get("action");
        if ("pause".equals(str)) {
            controller.zzbk();
        } else if ("resume".equals(str)) {
            controller.zzbl();
        }
    }
}
