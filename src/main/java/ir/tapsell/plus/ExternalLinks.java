package ir.tapsell.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ir.zendatia.papillon.papillonchef.Logger;

/**
 * Opening of outside links: b notes which link was opened (its url, the id of the item it came
 * from and the screen), c opens a link in the browser.
 */
public final class ExternalLinks {

    public static final class a {

        public static void b(Context context, String url, String id, String source) {
            Logger.logTag("link_" + source, id + " " + url);
        }

        public static void c(Context context, String url) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
