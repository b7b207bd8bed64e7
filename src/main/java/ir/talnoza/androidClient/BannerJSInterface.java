/*
 * Calls the banner page makes on the object BannerAdView registers.
 */
package ir.talnoza.androidClient;

public abstract interface BannerJSInterface
{
  public abstract void show();

  public abstract void refresh();

  public abstract void onBannerClick(String dataJson);
}
