/*
 * Manages one connection to a Custom Tabs browser service. bind picks a package and binds with a
 * connection object. onClientConnected stores the client, warms it up and notifies the callback.
 * getSession lazily creates a session from that client. unbind and reset clear the client and
 * session, so getSession returns null until a client is stored again.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.google.android.gms.internal.ads.zzhee;

import java.util.List;

public final class CustomTabsHelper {
    private CustomTabsClient client;
    private CustomTabsSession session;
    private ResultListener2 callback;
    private CustomTabsServiceConnection connection;

    /**
     * Returns null whenever no client is stored. Otherwise it creates one session and reuses it
     * until reset or unbind clears it.
     */
    public final CustomTabsSession getSession() {
        if (this.client == null) {
            this.session = null;
        } else if (this.session == null) {
            this.session = this.client.newSession(null);
        }
        return this.session;
    }

    public static boolean isChromeDefaultBrowser(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            // The web URL only serves as a probe to find which activities handle ordinary links.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
            ResolveInfo defaultHandler = packageManager.resolveActivity(intent, 0);
            // 65536 is PackageManager.MATCH_DEFAULT_ONLY, so only handlers that accept the default
            // category are listed.
            List<ResolveInfo> handlers = packageManager.queryIntentActivities(intent, 65536);
            if (!(handlers == null || defaultHandler == null)) {
                for (int i = 0; i < handlers.size(); i++) {
                    // Returns true only when the default handler is among the listed handlers and
                    // its package is the one chosen for Custom Tabs.
                    if (defaultHandler.activityInfo.name.equals(handlers.get(i).activityInfo.name)) {
                        return defaultHandler.activityInfo.packageName.equals(CustomTabsPackageFinder.getPackageNameToUse(context));
                    }
                }
                return false;
            }
        }
        return false;
    }

    public final void bind(Activity activity) {
        // Does nothing once a client is stored. When no package is found, nothing is bound and
        // getSession keeps returning null.
        if (this.client == null) {
            String packageNameToUse = CustomTabsPackageFinder.getPackageNameToUse(activity);
            if (packageNameToUse != null) {
                this.connection = new zzhee(this);
                CustomTabsClient.bindCustomTabsService(activity, packageNameToUse, this.connection);
            }
        }
    }

    /**
     * Stores the client before notifying the listener, so a listener that calls getSession
     * receives a session.
     */
    public final void onClientConnected(CustomTabsClient customTabsClient) {
        this.client = customTabsClient;
        customTabsClient.warmup(0);
        ResultListener2 listener = this.callback;
        if (listener != null) {
            listener.onResult();
        }
    }

    public final void reset() {
        this.client = null;
        this.session = null;
    }

    public final void setCallback(ResultListener2 listener) {
        this.callback = listener;
    }

    /**
     * Only unbinds when bind created a connection. Clearing all three fields allows a later bind
     * to connect again.
     */
    public final void unbind(Activity activity) {
        CustomTabsServiceConnection serviceConnection = this.connection;
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
            this.client = null;
            this.session = null;
            this.connection = null;
        }
    }
}
