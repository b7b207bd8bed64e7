/*
 * Handles a banner click by reading the creative's "url" field and opening it with an ACTION_VIEW
 * intent started from the banner's context. A creative without "url" is logged and nothing opens.
 */
package ir.talnoza.androidClient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenWebSiteBanner implements BannerOnClickBehavior {

    @Override
    public void onClick(Activity activity, BannerAdView banner, JSONObject creativeData) {
        String url = null;
        try {
            url = creativeData.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Banner ad",e.getMessage());
            return;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        banner.getContext().startActivity(browserIntent);
    }

}
