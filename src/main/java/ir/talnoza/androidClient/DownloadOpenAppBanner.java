/*
 * Opens the store page of the app named by data's "package" field. A market: link is started when
 * at least one installed activity can handle it; otherwise a web page for the same package is
 * opened. Starting goes through the banner view's context, and missing fields or any start failure
 * are only logged.
 */
package ir.talnoza.androidClient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadOpenAppBanner
  implements BannerOnClickBehavior
{
  public void onClick(Activity activity, BannerAdView adView, JSONObject data)
  {
    try
    {
      Uri marketUri = Uri.parse("market://details?id=" + data.getString("package"));
      Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
      // fall back to the web store page when no market app can handle the link
      if (adView.getContext().getPackageManager().queryIntentActivities(marketIntent, 0).size() > 0)
      {
        adView.getContext().startActivity(marketIntent);
      }
      else
      {
        Uri webUri = Uri.parse("http://cafebazaar.ir/app/?id=" + data.getString("package"));
        Intent webIntent = new Intent("android.intent.action.VIEW", webUri);
        adView.getContext().startActivity(webIntent);
      }

    } catch (JSONException e1) {
      e1.printStackTrace();
      Log.e("Banner ad", e1.getMessage());
    } catch (Exception e2) {
      e2.printStackTrace();
      Log.e("Banner ad", e2.getMessage());
    }
  }
}
