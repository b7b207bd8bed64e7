/*
 * Opens a URI in a Custom Tab tied to the Chrome package, with a toolbar color from the "apc"
 * preference, the page title shown and a back-arrow close icon.
 */
package com.quabemex.papad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

abstract class CustomTabsLauncher {
    static void launchCustomTab(Context context, Uri uri) {
        Bitmap m = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_arrow_back_white_24dp);
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(AppPrefs2.getIntPref(context,"apc", Color.parseColor("#3F51B5"))) // Set the toolbar color.
                .setShowTitle(true)
                .setCloseButtonIcon(m)
                .build();
        // Pins the intent to Chrome, so launchUrl targets that package rather than offering a
        // chooser.
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(context, uri);
    }
}
