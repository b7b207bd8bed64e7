/*
 * Logs load errors with their description under the BannerAd tag; other callbacks keep the default
 * client behavior.
 */
package ir.talnoza.androidClient;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BannerWebViewClient
        extends WebViewClient
{
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    String message = "WebViewClient - " + description;
    Log.e("BannerAd", message);
  }
}
