/*
 * Handles a banner click by reading the creative's "url" field and showing it in a banner dialog
 * fragment. On API 11 and above it uses BannerDialogFragmentV11 with the platform fragment
 * manager. Below that it uses BannerDialogFragmentV9 with the support fragment manager, which
 * needs a FragmentActivity host. The host is the activity argument if usable, otherwise the
 * banner's own context, and the method throws if neither fits.
 */
package ir.talnoza.androidClient;

import android.app.Activity;
import android.os.Build;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenDialogBanner implements BannerOnClickBehavior {
    @Override
    public void onClick(Activity activity, BannerAdView banner, JSONObject creativeData) {
        String url = null;
        try {
            url = creativeData.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Banner ad",e.getMessage());
            // A creative without "url" is logged and the click does nothing.
            return;
        }
        if (Build.VERSION.SDK_INT >= 11) {
            BannerDialogFragmentV11 bdf = BannerDialogFragmentV11.newInstance(url);
            if (activity != null) {
                bdf.show(activity.getFragmentManager(), "BannerDialog");
            } else {
                // With no activity passed, the banner's context is the only remaining host; a
                // non-Activity context means no fragment manager is reachable.
                if (banner.getContext() instanceof Activity)
                    bdf.show(((Activity)banner.getContext()).getFragmentManager(), "BannerDialog");
                else
                    throw new NullPointerException("banner.setActivity(activity) not called!");
            }
        } else {
            BannerDialogFragmentV9 bdf = BannerDialogFragmentV9.newInstance(url);
            // The activity argument is used only if it is a FragmentActivity, because the support
            // fragment manager is needed here.
            if (activity != null && activity instanceof FragmentActivity) {
                bdf.show(((FragmentActivity) activity).getSupportFragmentManager(), "BannerDialog");
            } else {
                if (banner.getContext() instanceof FragmentActivity)
                    bdf.show(((FragmentActivity) banner.getContext()).getSupportFragmentManager(), "BannerDialog");
                else
                    throw new NullPointerException("banner.setActivity(activity) not called!");
            }
        }
    }
}
