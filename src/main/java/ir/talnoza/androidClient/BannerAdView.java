/*
 * Shows a banner ad in a web view sized to a fixed dp box. The constructor reads the publisher id
 * and optional size, configures the web view, hides it and registers a BannerJS object under the
 * name "Banner". A background thread then sets deviceId and loads the banner URL on the UI thread.
 * The view becomes visible only after the page calls Banner.show(), which sets loaded, and only
 * while the visible flag is still set.
 */
package ir.talnoza.androidClient;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class BannerAdView
  extends WebView
{
  /**
   * Written by the constructor's background thread before the first loadUrl is queued, and read by
   * both URL builders.
   */
  String deviceId = null;
  private String publisherId;
  private String size;
  private BannerJS bannerJs;
  private ViewGroup.LayoutParams layoutParams;
  private boolean loaded;
  private boolean visible;
  /**
   * Defaults match the "normal" size; they hold when no size or an unknown size is given.
   */
  private String mediumSizeId = "2";
  private float width = 320.0F;
  private float height = 50.0F;
  
  public BannerAdView(Context context)
  {
    this(context, null);
  }
  
  private String getDeviceId()
  {
    return this.deviceId;
  }
  
  public BannerAdView(final Context context, AttributeSet attrs, String publisherId, String size)
  {
    super(context, attrs);

    this.publisherId = publisherId;
    this.size = size;


    // Logical checks
    if ((publisherId == null) || (publisherId.equalsIgnoreCase("")))
    {
      throw new PublisherIDNotSuppliedException();
    }
    // The size attribute is optional; an empty value keeps the defaults.
    if ((size != null) && (!size.equalsIgnoreCase(""))) {
      setBannerSize(size);
    }


    setVerticalScrollBarEnabled(false);
    setHorizontalScrollBarEnabled(false);
    getSettings().setJavaScriptEnabled(true);

    setFocusable(false);
    setFocusableInTouchMode(false);
    // Stays gone until the page reports it has loaded.
    setVisibility(View.GONE);
    setScrollBarStyle(0);
    getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    getSettings().setUserAgentString("banner ad");

    // Initialize state variables
    setLoaded(false);
    // Marks the banner as wanted on screen, while the view itself stays gone until it is loaded.
    setVisible(true); // Show on initialization

    // Add JS interface
    bannerJs = new BannerJS(getContext(), this);
    // The page reaches bannerJs as the JavaScript object Banner, calling show, refresh or
    // onBannerClick on it.
    this.addJavascriptInterface(this.bannerJs, "Banner");
    this.setWebViewClient(new BannerWebViewClient());

    // The device id is looked up off the UI thread, and the URL that embeds it is loaded
    // afterwards.
    new Thread()
    {
      @Override
      public void run()
      {
        if (Utils.advertisingId == null) {
          deviceId = Utils.getAdvertisingId(context);
        }
        else  {
          deviceId = Utils.advertisingId;
        }
        // loadUrl has to run on the UI thread
        try
        {
          ((Activity)context).runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              loadUrl(getBannerUrl());
            }

          });
        }
        catch (ClassCastException e)
        {
          Log.e("TalnoZa Banner", "Provide Activity instance as context");
        }
      }
    }.start();

  }

  public BannerAdView(Context context, AttributeSet attrs)
  {
    this(context, attrs, attrs != null ? attrs.getAttributeValue(null, "publisherId") : null, attrs != null ? attrs.getAttributeValue(null, "size") : null);
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The given specs are ignored: the size is always width by height in dp, times screen density,
    // truncated to int. At density 2.0 a normal banner measures 640 by 100 px.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    float scale = getContext().getResources().getDisplayMetrics().density;
    setMeasuredDimension((int)(this.width * scale), (int)(scale * this.height)); // convert dp to px
  }
  
  String getBannerUrl()
  {
    return "https://talnoza.ir/publisher/getmobilebanner?" + "publisherId=" + this.publisherId + "&deviceId=" + getDeviceId() + "&mediumSizeId=" + this.mediumSizeId;
  }
  
  String getSessionUrl(String session, String mediumId, String advertiserId) {
    return "https://talnoza.ir/publisher/setsession?" + "publisherId=" + this.publisherId + "&deviceId=" + getDeviceId() + "&visitId=" + session + "&mediumId=" + mediumId + "&advertiserId=" + advertiserId;
  }

  /**
   * Sizes match case-insensitively: normal 320x50 (id "2"), tablet 640x100 ("3"), square 300x250
   * ("4"), bigtablet 1024x90 ("5"). Any other string leaves the current values.
   */
  private void setBannerSize(String s)
  {
    if (s.equalsIgnoreCase("normal")) {
      this.width = 320.0F;
      this.height = 50.0F;
      this.mediumSizeId = "2";
    } else if (s.equalsIgnoreCase("tablet")) {
      this.width = 640.0F;
      this.height = 100.0F;
      this.mediumSizeId = "3";
    } else if (s.equalsIgnoreCase("square")) {
      this.width = 300.0F;
      this.height = 250.0F;
      this.mediumSizeId = "4";
    } else if (s.equalsIgnoreCase("bigtablet")) {
      this.width = 1024.0F;
      this.height = 90.0F;
      this.mediumSizeId = "5";
    }
  }

  public void refresh()
  {
    // A hidden banner is not reloaded.
    if (isVisible())
    {
      // Clearing loaded makes show() and showIfVisible() do nothing until the new page calls
      // Banner.show() again; the current visibility is left as it is.
      setLoaded(false);
      loadUrl(getBannerUrl());
    }
  }

  public void showIfVisible()
  {
    // Both flags are needed: the page has loaded and hide() has not been called since.
    if (isLoaded() && isVisible()) {
      setVisibility(View.VISIBLE);
    }
  }

  public void hide()
  {
    // Clearing visible also stops refresh() and showIfVisible() from bringing the banner back.
    setVisible(false);
    setVisibility(View.GONE);
  }

  public void show()
  {
    // Before the page has loaded this does nothing, and the visible flag is not set.
    if (isLoaded())
    {
      setVisibility(View.VISIBLE);
      setVisible(true);
    }
  }

  public void setActivity(Activity activity)
  {
    this.bannerJs.setActivity(activity);
  }

  public boolean isLoaded()
  {
    return this.loaded;
  }

  public void setLoaded(boolean loaded)
  {
    this.loaded = loaded;
  }

  public void setSize(String size)
  {
    // Only stores the value; the measured size and mediumSizeId are not changed.
    this.size = size;
  }

  public void setPublisherId(String publisherId)
  {
    // Used by URLs built from now on; a page already loaded keeps its old id.
    this.publisherId = publisherId;
  }

  public boolean isVisible()
  {
    return this.visible;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }
}
