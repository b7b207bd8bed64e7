package ir.tapsell.sdk.utils;

import com.google.gson.Gson;

/**
 * Stand-in for the Tapsell SDK's GsonHelper (ir.tapsell.sdk.utils), which no registry serves: hands
 * out one shared Gson.
 */
public class GsonHelper {

    private static Gson gson;

    public static synchronized Gson getCustomGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }
}
