package ir.tapsell.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ir.zendatia.papillon.papillonchef.Logger;

/**
 * Opening of outside links: logOpened notes which link was opened (its url, the id of the item it came
 * from and the screen), open opens a link in the browser.
 */
public final class ExternalLinks {

    public static final class Link {

        public static void logOpened(Context context, String url, String id, String source) {
            Logger.logTag("link_" + source, id + " " + url);
        }

        public static void open(Context context, String url) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
