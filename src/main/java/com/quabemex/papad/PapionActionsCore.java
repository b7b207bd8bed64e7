/*
 * Runs the click action of an ad described by JSON. handleOnClick reads the action stored under oc
 * for the given ad type, dispatches its mt code to an ActionLauncher helper, shows a follow-up
 * message when the helper succeeds, and shows any ts text as a long toast. The request token and
 * listener set beforehand are passed to each helper; the listener also receives -1 when reading
 * the JSON fails.
 */
package com.quabemex.papad;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

public class PapionActionsCore extends ActionLauncher {
    private Context context;
    private PapionActionListener actionListener;
    private String adRequestToken;

    public interface PapionActionListener extends ValueListener {
        @Override
        void onValueChanged(int failCode);
    }

    public PapionActionsCore(Context context) {
        this.context = context;
    }

    public void handleOnClick(JSONObject adObject, String adType) {
        try {
            if (AppPrefs2.hasValue(adObject, "oc")) {
                JSONObject oc = adObject.getJSONObject("oc");

                if (AppPrefs2.hasValue(oc, adType)) {
                    // The entry under the ad type is read as a string and parsed again; text that
                    // is not valid JSON lands in the outer catch and reports -1.
                    JSONObject action = new JSONObject(oc.getString(adType));

                    // Defaults: no message text, soc 0, and mt -1, which runs no action.
                    String tn = null;
                    int soc = 0;
                    int marketType = -1;

                    if (AppPrefs2.hasValue(action, "tn")) {
                        tn = action.getString("tn");
                    }
                    if (AppPrefs2.hasValue(action, "soc")) {
                        soc = action.getInt("soc");
                    }
                    if (AppPrefs2.hasValue(action, "mt")) {
                        marketType = action.getInt("mt");

                        // Example: mt 1 calls openUrl, and if it returns true showMessage gets the
                        // token, tn and soc. Code 0 launches nothing yet counts as success, so
                        // only the message appears.
                        if (marketType != -1) {
                            // unknown action types are ignored
                            boolean result = false;
                            switch (marketType) {
                                case 0:
                                    result = true;
                                    break;
                                case 1:
                                    result = ActionLauncher.openUrl(context, action, adType, adRequestToken, actionListener);
                                    break;
                                case 2:
                                    result = ActionLauncher.openActivity(context, action, adType, adRequestToken, actionListener);
                                    break;
                                case 3:
                                    result = ActionLauncher.openEditor(context, action, adType, adRequestToken, actionListener);
                                    break;
                                case 4:
                                    result = ActionLauncher.openDialer(context, action, adType, adRequestToken, actionListener);
                                    break;
                            }

                            if (result) {
                                ActionLauncher.showMessage(context, adRequestToken, tn, soc);
                            }
                        }
                    }

                    // The toast is shown whether or not an action ran, and even when "mt" is
                    // absent. It is skipped for an empty "ts". Errors here are logged on their own
                    // and do not reach onValueChanged.
                    try {
                        if (AppPrefs2.hasValue(action, "ts")) {
                            if (!action.get("ts").equals(""))
                                Toast.makeText(context, action.getString("ts"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception error) {
                        PapadLog.logException(error);
                    }

                } else {
                    // A missing oc object or type entry is only logged verbosely with the ad type;
                    // the listener hears nothing.
                    PapadLog.logVerbose("norl", adType);
                }
            } else {
                PapadLog.logVerbose("norl", adType);
            }
        } catch (Exception error) {
            PapadLog.logException(error);
            // Any error above, including a wrong JSON type for tn, soc or mt, is logged and
            // reported as fail code -1.
            actionListener.onValueChanged(-1);
        }
    }

    /**
     * Used both by the launch helpers and by the error path of handleOnClick.
     */
    public void setActionListener(PapionActionListener listener) {
        actionListener = listener;
    }

    public void setAdRequestToken(String requestToken) {
        this.adRequestToken = requestToken;
    }
}
