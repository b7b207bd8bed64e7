package com.quabemex.papad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An interstitial's dialog as papad's ad server sets it up. */
@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {

    @Test
    public void backLeavesAnAdTheServerMarksNotCancelable() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdWebView ad = new AdWebView(activity);
        ad.setAdType(2);
        // the server's answer: an interstitial the user may not close with back (cn 0)
        ad.setAdConfig(new JSONObject("{\"code\":200,\"result\":{\"cn\":0,\"di\":\"320x50\",\"h\":\"<html><body>Ad</body></html>\"}}"));
        ColorAdDialog dialog = new ColorAdDialog(activity);
        dialog.attachContent(ad);
        dialog.show();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
