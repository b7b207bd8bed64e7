/*
 * Decides from two JSON arrays held in preferences whether a named item may be used.
 */
package com.quabemex.papad;

import android.content.Context;

import org.json.JSONArray;

abstract class AdFilter extends AppPrefs2 {
    /**
     * Returns false only when the "pbl" array, which is read only when its "pblv" setting is
     * present, contains adType. Every other path returns true, including a missing list, a null
     * adType and a parse error.
     */
    static boolean isAllowed(Context context, String adType) {
        try{
            int pblv = AppPrefs2.getIntPref(context,"pblv",-1);

            if(pblv!=-1){
                String poblAsString = AppPrefs2.getStringPref(context,"pbl",null);
                if(poblAsString !=null) {
                    JSONArray jsonArray = new JSONArray(poblAsString);
                    for (int i=0;i<jsonArray.length();i++) {
                        if (adType.equals(jsonArray.getString(i))) {
                            return false;
                        }
                    }
                }
            }

            try{
                int pooblv = AppPrefs2.getIntPref(context,"pooblv",-1);
                if(pooblv!=-1) {
                    String poobAsString = AppPrefs2.getStringPref(context, "poobl", null);
                    if (poobAsString != null) {
                        JSONArray jsonArray = new JSONArray(poobAsString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (adType.equals(jsonArray.getString(i))) {
                                return true;
                            }
                        }
                    }
                }
            }catch(Exception ex){
                PapadLog.logException(ex);
            }
        }catch(Exception ex){
            PapadLog.logException(ex);
        }

        return true;
    }
}
