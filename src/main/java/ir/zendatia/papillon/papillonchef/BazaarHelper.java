package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

public abstract class BazaarHelper {

    private static String scheme = "bazaar";
    private static String bazaarPackage = "com.farsitel.bazaar";
    public static String storeName = "بازار";
    public static String bazaarWebUrl = "http://cafebazaar.ir/app/ir.zendatia.papillon.papillonchef/?l=fa";
    public static int MODE_VIEW = 1;
    static int MODE_EDIT = 2;

    /**
     * setPackage limits the intent to the store app, so startActivity throws
     * ActivityNotFoundException when that app is missing; the catch then opens url with
     * ACTION_VIEW. NEW_TASK is added because context need not be an Activity.
     */
    public static void openStorePage(@NonNull Context context, @NonNull String packageName, @NonNull String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(scheme + "://details?id=" + packageName));
            intent.setPackage(bazaarPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Same flow as openStorePage, but the store is asked with ACTION_EDIT. The fallback still uses
     * ACTION_VIEW on url, and a second failure goes to Logger.logSilently instead of printing a
     * stack trace.
     */
    public static void openStoreEditPage(@NonNull Context context, @NonNull String packageName,@NonNull String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse(scheme + "://details?id=" + packageName));
            intent.setPackage(bazaarPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            catch (Exception e2) {
                Logger.logSilently(e2);
            }
        }
    }

    /**
     * Nothing is started here, so a missing store app is not detected; the web fallback is
     * returned only if building the store intent itself throws. Starting the returned intent can
     * still throw when the store app is absent.
     */
    public static Intent buildEditIntent(@NonNull Context context, @NonNull String packageName,@NonNull String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse(scheme + "://details?id=" + packageName));
            intent.setPackage(bazaarPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (Exception e) {
            return (new Intent(Intent.ACTION_VIEW, Uri.parse(url))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * View counterpart of buildEditIntent, with the same fallback rule.
     */
    public static Intent buildViewIntent(@NonNull Context context, @NonNull String packageName,@NonNull String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(scheme + "://details?id=" + packageName));
            intent.setPackage(bazaarPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (Exception e) {
            return (new Intent(Intent.ACTION_VIEW, Uri.parse(url))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Points at this app's own listing and sets no package, so any installed app that handles the
     * scheme may receive it.
     */
    public static Intent buildAppIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(scheme + "://details?id=ir.zendatia.papillon.papillonchef"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
