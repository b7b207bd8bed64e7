/*
 * Bridge object the banner page calls through the web view. show and refresh post their work to
 * the view's UI thread, since these calls do not arrive on it. onBannerClick parses the click's
 * JSON, reports the click session to the server on the calling thread, and only when that returns
 * HTTP 200 runs the click behavior chosen by adType, passing the activity given through
 * setActivity.
 */
package ir.talnoza.androidClient;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerJS
        implements BannerJSInterface
{
    private static final int OPEN_SITE_BANNER = 0;
    private static final int DOWNLOAD_OPEN_APP_BANNER = 1;
    private static final int OPEN_DIALOG_BANNER = 2;
    Context context;
    BannerAdView adView;
    /**
     * Stays null until setActivity is called, and is passed to click behaviors as it is.
     */
    Activity activity = null;

    BannerJS(Context context, BannerAdView adView)
    {
        this.adView = adView;
        this.context = context;
    }

    @JavascriptInterface
    public void show()
    {
        // Set before posting, so showIfVisible already sees the page as loaded.
        this.adView.setLoaded(true);
        this.adView.post(new Runnable() {
            public void run() {
                adView.showIfVisible();
            }
        });
    }

    @JavascriptInterface
    public void refresh()
    {
        this.adView.post(new Runnable() {
            public void run() {
                adView.refresh();
            }
        });
    }

    @JavascriptInterface
    public void onBannerClick(String dataJson)
    {
        try
        {
            // Expected shape: {"adType": int, "data": {"token", "mediumId", "advertiserId", ...}};
            // each behavior reads further fields from data, such as "package" for adType 1.
            JSONObject dataObject = new JSONObject(dataJson);
            if (this.callServer(dataObject.getJSONObject("data"))) {
                BannerOnClickBehavior behavior;
                int adType = dataObject.getInt("adType");
                behavior = this.resolveAdType(adType);
                // An unknown adType gives null; the exception thrown here is caught below and only
                // logged.
                if (behavior == null) {
                    throw new NullPointerException("ad type resolved to null!");
                }

                behavior.onClick(this.activity, this.adView, dataObject.getJSONObject("data"));
            }
        }
        catch (JSONException e3)
        {
            e3.printStackTrace();
            Log.e("Banner ad", e3.getMessage());
        }
        catch (NullPointerException e4)
        {
            e4.printStackTrace();
            Log.e("Banner ad", e4.getMessage());
        }
    }

    /**
     * Maps 0 to OpenWebSiteBanner, 1 to DownloadOpenAppBanner and 2 to OpenDialogBanner, with a
     * new instance per click; any other value yields null.
     */
    private BannerOnClickBehavior resolveAdType(int adType)
    {
        Object resolvedAdType = null;
        switch (adType)
        {
            case 0:
                resolvedAdType = new OpenWebSiteBanner();
                break;
            case 1:
                resolvedAdType = new DownloadOpenAppBanner();
                break;
            case 2:
                resolvedAdType = new OpenDialogBanner();
        }

        return (BannerOnClickBehavior)resolvedAdType;
    }

    /**
     * Sends a GET to the session URL and returns true only for HTTP 200; I/O or missing-field
     * errors are logged and give false.
     */
    private boolean callServer(JSONObject data)
    {
        boolean success = false;
        try {
            // The data's token is sent as the visitId parameter.
            URL url = new URL(this.adView.getSessionUrl(data.getString("token"), data.getString("mediumId"), data.getString("advertiserId")));
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            try {
                connection.setRequestProperty("User-Agent", "banner ad");
                connection.connect();
                Object content = connection.getContent();
                int response = connection.getResponseCode();
                if (content instanceof InputStream) {
                    ((InputStream)content).close();
                }
                if (response == 200) {
                    success = true;
                }
            } finally {
                connection.disconnect();
            }
        }
        catch (IOException e1) {
            e1.printStackTrace();
            Log.e("Banner ad", e1.getMessage());
        } catch (JSONException e2) {
            e2.printStackTrace();
            Log.e("Banner ad", e2.getMessage());
        }
        return success;
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }
}
