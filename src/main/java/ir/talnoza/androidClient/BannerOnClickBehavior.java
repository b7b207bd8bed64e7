/*
 * Action run for a banner click, given the click's data object.
 */
package ir.talnoza.androidClient;

import android.app.Activity;

import org.json.JSONObject;

public abstract interface BannerOnClickBehavior
{
  public abstract void onClick(Activity activity, BannerAdView adView, JSONObject data);
}
