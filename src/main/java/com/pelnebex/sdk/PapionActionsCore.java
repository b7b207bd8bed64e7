/*
 * Runs the click action configured for one ad element. handleOnClick finds the element's entry in
 * the ad's "oc" object, parses that entry's string as JSON, and picks a launcher method inherited
 * from ActionLauncher by its "mt" code. Each launcher call receives the current token and
 * listener, so setAdRequestToken and setActionListener must be called before clicks for those
 * values to reach it. Any exception during lookup or dispatch is logged and reported to the
 * listener as -1.
 */
package com.pelnebex.sdk;

import android.content.Context;
import android.widget.Toast;

import com.quabemex.papad.ActionLauncher;
import com.quabemex.papad.AppPrefs2;
import com.quabemex.papad.PapadLog;
import com.quabemex.papad.ValueListener;

import org.json.JSONObject;

public class PapionActionsCore extends ActionLauncher {

    private Context context;
    private String adRequestToken;
    private PapionActionListener actionListener;

    public PapionActionsCore(
            Context context){
        this.context = context;
    }

    public void handleOnClick(JSONObject decodedSubAd,
                              String elementStoreKey){
        try{
            if ( AppPrefs2.hasValue(
                    decodedSubAd, "oc") ){
                JSONObject mainObj =
                        decodedSubAd.getJSONObject("oc");
                if ( AppPrefs2.hasValue(
                        mainObj, elementStoreKey) ){
                    // The element's entry is held as a JSON string rather than a nested object, so
                    // it is parsed a second time; malformed text throws here and reaches the outer
                    // catch, which reports -1.
                    JSONObject ocAction =
                            new JSONObject(
                                    mainObj.getString(
                                            elementStoreKey)
                            );

                    // Optional fields: tn defaults to null and soc to 0, and both are only passed
                    // on to showMessage.
                    String packageTextNeeded = null;
                    if ( AppPrefs2.hasValue(
                            ocAction, "tn") ){
                        packageTextNeeded =
                                ocAction.getString(
                                        "tn");
                    }
                    int useCache = 0;
                    if ( AppPrefs2.hasValue(
                            ocAction, "soc") ){
                        useCache =
                                ocAction.getInt("soc");
                    }
                    boolean needsAction = false;
                    if ( AppPrefs2.hasValue(
                            ocAction, "mt") ){
                        // Case 0 marks an action as needed without launching anything; cases 1 to
                        // 4 use the launcher's boolean result; any other mt value leaves
                        // needsAction false. If mt is absent, this whole block is skipped but the
                        // toast below still runs.
                        switch (ocAction.getInt(
                                "mt")){
                            case 0:
                                needsAction = true;
                                break;
                            case 1:
                                needsAction = openUrl(
                                        context, ocAction,
                                        elementStoreKey, adRequestToken,
                                        actionListener);
                                break;
                            case 2:
                                needsAction = openActivity(
                                        context, ocAction,
                                        elementStoreKey, adRequestToken,
                                        actionListener);
                                break;
                            case 3:
                                needsAction = openEditor(
                                        context, ocAction,
                                        elementStoreKey, adRequestToken,
                                        actionListener);
                                break;
                            case 4:
                                needsAction = openDialer(
                                        context, ocAction,
                                        elementStoreKey, adRequestToken,
                                        actionListener);
                                break;
                        }
                        // Example: mt 0 always leads to showMessage, while mt 1 leads to it only
                        // when openUrl returned true.
                        if ( needsAction ){
                            showMessage(context, adRequestToken,
                                    packageTextNeeded, useCache);
                        }
                    }
                    // Shows the optional toast text of the action
                    try{
                        // This has its own try so that a toast failure does not report
                        // onValueChanged. The toast shows even when no action ran.
                        if ( AppPrefs2.hasValue(
                                ocAction, "ts") &&
                                !ocAction.get("ts").equals("")){
                            Toast.makeText(context,
                                    ocAction.getString("ts"),
                                    Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception error){
                        PapadLog.logException(error);
                    }
                }else{
                    // A missing element key is only logged verbosely; the listener is not called.
                    PapadLog.logVerbose("norl", elementStoreKey);
                }
            }else{
                // Same for a missing "oc" object: verbose log only, with no listener call.
                PapadLog.logVerbose("norl", elementStoreKey);
            }
        }catch (Exception error){
            PapadLog.logException(error);
            // -1 covers every exception in this method outside the toast block, including type
            // errors from getInt on mt or soc.
            if ( actionListener != null ){
                actionListener.onValueChanged(-1);
            }
        }
    }
    public void setActionListener(PapionActionListener actionListener){
        this.actionListener = actionListener;
    }
    public void setAdRequestToken(String adRequestToken){
        this.adRequestToken = adRequestToken;
    }
    // A class to make it possible to use some listener from all
    // parents that this class implement as one.
    public interface PapionActionListener extends ValueListener {

        @Override
        void onValueChanged(int errorCode);
    }
}
