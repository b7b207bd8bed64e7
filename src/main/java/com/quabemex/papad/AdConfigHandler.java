/*
 * Reads one ad's entry from the config's "oc" object, keyed by the ad id, and acts on it through
 * launch methods inherited from ActionLauncher. The entry's "mt" value picks the action. For 0,
 * showMessage runs directly. For 1 to 4, showMessage runs only when the matching launch method
 * returns true. Whatever "mt" holds, a non-empty "ts" string is then shown as a long toast. The ad
 * unit id passed to each call comes from setAdUnitId, so it is null unless that setter ran first.
 */
package com.quabemex.papad;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

public class AdConfigHandler extends ActionLauncher {
    private Context context;
    /**
     * Stays null until setAdUnitId is called; it is forwarded unchanged to every showMessage and
     * launch call.
     */
    private String adUnitId;

    public AdConfigHandler(Context context) {
        this.context = context;
    }

    public void handleConfig(JSONObject result, String adId) {
        try {

            String title = null;
            // These defaults apply when the entry lacks "tn" or "soc": a null title and an
            // interval of 0.
            int showInterval = 0;

            if (AppPrefs2.hasValue(result, "oc"))
            {
                JSONObject entranceScreen = result.getJSONObject("oc");
                if (AppPrefs2.hasValue(entranceScreen, adId)) {

                    // The entry is fetched with getString and parsed into its own object before
                    // its fields are read.
                    JSONObject ad = new JSONObject(entranceScreen.getString(adId));
                    if (AppPrefs2.hasValue(ad, "tn"))
                        title = ad.getString("tn");
                    if (AppPrefs2.hasValue(ad, "soc"))
                        showInterval = ad.getInt("soc");

                    if (AppPrefs2.hasValue(ad, "mt")) {
                        // A value outside 0 to 4 matches no case, so nothing is launched and only
                        // the toast step below runs.
                        switch (ad.getInt("mt")) {
                            case 0:
                                showMessage(context, adUnitId, title, showInterval);

                                break;
                            case 1:
                                if (openActivity(context, ad, adId, adUnitId, null))
                                    showMessage(context, adUnitId, title, showInterval);

                                break;
                            case 2:
                                if (openUrl(context, ad, adId, adUnitId, null))
                                    showMessage(context, adUnitId, title, showInterval);

                                break;
                            case 3:
                                if (openEditor(context, ad, adId, adUnitId, null))
                                    showMessage(context, adUnitId, title, showInterval);

                                break;
                            case 4:
                                if (openDialer(context, ad, adId, adUnitId, null))
                                    showMessage(context, adUnitId, title, showInterval);

                                break;
                        }
                    }

                    // show toast
                    try {
                        // The toast step has its own try, so a failure here is only logged and
                        // never reaches the outer catch.
                        if (AppPrefs2.hasValue(ad, "ts") && !ad.get("ts").equals(""))
                            Toast.makeText(context, ad.getString("ts"), Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }

                } else
                    PapadLog.logTaggedError("norl", adId);
            }
            else
                PapadLog.logTaggedError("norl", adId);
        } catch (Exception ex) {
            PapadLog.logException(ex);
            throw null;
        }
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
