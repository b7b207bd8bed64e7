/*
 * Opens this app's page in a store app, or builds Intents that do so, and falls back to a web page
 * when the store app is missing or the launch throws. The methods check whether the store package
 * in marketPackageName is installed. If it is, they target it with a marketScheme "details?id="
 * URI; otherwise they view appUrl in any handler. The _Intent variants return the Intent instead
 * of starting it.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Market {

    static String marketKey = "bazaar";
    public static int MARKET_NUM = 1;
    public static String MARKET_NAME_PERSIAN = "بازار";
    public static String MARKET_APP_URL = "http://cafebazaar.ir/app/ir.zendatia.papillon.papillonchef/?l=fa";
    static int marketIndex = 2;
    /**
     * The store app's package, checked with AppUtils.isAppInstalled and used with setPackage so
     * the details URI opens only in that app.
     */
    private static String marketPackageName = "com.farsitel.bazaar";

    /**
     * The URI scheme that the details links are built on.
     */
    private static String marketScheme = "bazaar";


    /**
     * Uses ACTION_EDIT rather than ACTION_VIEW on the details URI, which is what separates the
     * comment flow from OpenAppInMarket.
     */
    static void openAppInMarketForComment(Context con, String mPackageName, String appUrl) {
        try {
            boolean isAppInstalled = AppUtils.isAppInstalled(marketPackageName, con);
            if (isAppInstalled) {
                Intent myIntent = new Intent(Intent.ACTION_EDIT);
                myIntent.setData(Uri.parse(marketScheme + "://details?id=" + mPackageName));
                myIntent.setPackage(marketPackageName);
                con.startActivity(myIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                con.startActivity(intent);
            }
        } catch (Exception ae) {
            // If the first launch throws, for example because no activity handles the store URI,
            // the web URL is tried. A second failure is only logged.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                con.startActivity(intent);
            } catch (Exception aee) {
                Logger.logSilently(aee);
            }
        }

    }

    /**
     * Builds the same Intent as openAppInMarketForComment without starting it. Any exception
     * during the installed check yields the appUrl view Intent.
     */
    public static Intent OpenAppInMarketToComment_Intent(Context con, String mPackageName, String appUrl) {
        Intent intent;
        try {
            boolean isAppInstalled = AppUtils.isAppInstalled(marketPackageName, con);
            if (isAppInstalled) {
                intent = new Intent(Intent.ACTION_EDIT);
                intent.setData(Uri.parse(marketScheme + "://details?id=" + mPackageName));
                intent.setPackage(marketPackageName);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            }
        } catch (Exception ae) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        }
        return intent;
    }

    /**
     * Same flow as openAppInMarketForComment but with ACTION_VIEW. A failed fallback only prints
     * its stack trace.
     */
    public static void OpenAppInMarket(Context con, String mPackageName, String appUrl) {
        try {
            boolean isAppInstalled = AppUtils.isAppInstalled(marketPackageName, con);
            if (isAppInstalled) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(marketScheme + "://details?id=" + mPackageName));
                myIntent.setPackage(marketPackageName);
                con.startActivity(myIntent);//it will open the cafeBazaar app (self)

            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                con.startActivity(intent);

            }
        } catch (Exception ae) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                con.startActivity(intent);
            } catch (Exception aee) {
                aee.printStackTrace();
            }
        }
    }

    /**
     * Builds the Intent that OpenAppInMarket would start. Any exception during the installed check
     * yields the appUrl view Intent.
     */
    public static Intent OpenAppInMarket_Intent(Context con, String mPackageName, String appUrl) {
        Intent intent;
        try {
            boolean isAppInstalled = AppUtils.isAppInstalled(marketPackageName, con);
            if (isAppInstalled) {

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketScheme + "://details?id=" + mPackageName));
                intent.setPackage(marketPackageName);

            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            }
        } catch (Exception ae) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        }
        return intent;

    }

    /**
     * Needs no Context, because it skips the installed check and leaves the package unset. The
     * details URI is fixed to this app's own package, and any app that handles the scheme can open
     * it.
     */
    public static Intent OpenAppInMarket_Intent_ForNewVersionNotification() {

        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketScheme + "://details?id=ir.zendatia.papillon.papillonchef"));
        return intent;
    }

}
