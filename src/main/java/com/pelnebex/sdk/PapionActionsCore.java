package com.pelnebex.sdk;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Handles clicks on ad elements. Token and listener should be set before a click; otherwise null
 * is passed to the action handlers.
 */
public class PapionActionsCore extends ActionHandlerBase {

    private Context context;
    private String adRequestToken;
    private PapionActionListener actionListener;

    public PapionActionsCore(
            Context context){
        this.context = context;
    }

    /**
     * Looks up decodedSubAd "oc", then elementStoreKey in it. If either is missing, a "norl" event
     * is logged with the key and nothing else happens.
     */
    public void handleOnClick(JSONObject decodedSubAd,
                              String elementStoreKey){
        try{
            if ( SettingsStore.hasKey(
                    decodedSubAd, "oc") ){
                JSONObject mainObj =
                        decodedSubAd.getJSONObject("oc");
                if ( SettingsStore.hasKey(
                        mainObj, elementStoreKey) ){
                    // The action is held as a JSON string, so it is parsed a second time.
                    JSONObject ocAction =
                            new JSONObject(
                                    mainObj.getString(
                                            elementStoreKey)
                            );

                    String packageTextNeeded = null;
                    if ( SettingsStore.hasKey(
                            ocAction, "tn") ){
                        packageTextNeeded =
                                ocAction.getString(
                                        "tn");
                    }
                    int useCache = 0;
                    if ( SettingsStore.hasKey(
                            ocAction, "soc") ){
                        useCache =
                                ocAction.getInt("soc");
                    }
                    // An "mt" of 0 completes directly; 1 to 4 complete only if their handler
                    // returns true. Any other value, or a missing "mt", completes nothing.
                    boolean needsAction = false;
                    if ( SettingsStore.hasKey(
                            ocAction, "mt") ){
                        switch (ocAction.getInt(
                                "mt")){
                            case 0:
                                needsAction = true;
                                break;
                            case 1:
                                needsAction = handleActionTypeOne(
                                        context, ocAction,
                                        elementStoreKey, adRequestToken,
                                        actionListener);
                                break;
                            case 2:
                                needsAction = handleActionTypeTwo(
                                        context, ocAction,
                                        elementStoreKey, adRequestToken,
                                        actionListener);
                                break;
                            case 3:
                                needsAction = handleActionTypeThree(
                                        context, ocAction,
                                        elementStoreKey, adRequestToken,
                                        actionListener);
                                break;
                            case 4:
                                needsAction = handleActionTypeFour(
                                        context, ocAction,
                                        elementStoreKey, adRequestToken,
                                        actionListener);
                                break;
                        }
                        if ( needsAction ){
                            completeAction(context, adRequestToken,
                                    packageTextNeeded, useCache);
                        }
                    }
                    // Shows the optional toast text of the action
                    try{
                        // This has its own try so that a toast failure does not report
                        // onActionFailed. The toast shows even when no action ran.
                        if ( SettingsStore.hasKey(
                                ocAction, "ts") &&
                                !ocAction.get("ts").equals("")){
                            Toast.makeText(context,
                                    ocAction.getString("ts"),
                                    Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception error){
                        ErrorLogger.log(error);
                    }
                }else{
                    ErrorLogger.logEvent("norl", elementStoreKey);
                }
            }else{
                ErrorLogger.logEvent("norl", elementStoreKey);
            }
        }catch (Exception error){
            ErrorLogger.log(error);
            // Any failure outside the toast reports -1.
            if ( actionListener != null ){
                actionListener.onActionFailed(-1);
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
    public interface PapionActionListener extends ActionCallback {

        @Override
        void onActionFailed(int errorCode);
    }
}
