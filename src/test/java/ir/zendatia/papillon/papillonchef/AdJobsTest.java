package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.quabemex.papad.AdWebView;
import com.quabemex.papad.BannerAdView;
import com.quabemex.papad.ColorAdDialog;
import com.quabemex.papad.InterstitialAd;
import com.quabemex.papad.InterstitialAdListener;

import ir.tapsell.plus.PrefsProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import server.AdEvents;

/**
 * Ads from the app's start: the splash fetches the ads config from the server, then the lists show
 * Tapsell Plus natives at their configured positions, papad's banners and interstitials come from
 * its ad server and a click reports back, and a video plays after its pre-roll ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdJobsTest.LoadingWebView.class)
public class AdJobsTest {

    /** The web engine Robolectric lacks: a page handed to a WebView finishes loading. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            performSuccessfulPageLoadClientCallbacks();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() throws InterruptedException {
        // what Android tells every receiver of it when it registers: the device is online
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        // the splash (after the first-run import) fetches the app's config and, through it, the ads config
        PrefsProvider.getFirstTimePrefs(app).edit().putBoolean("isItF_db_9", false).commit();
        Robolectric.buildActivity(Ac_Splash.class).setup();
        Wait.until("the ads config is stored", () -> app.getSharedPreferences("adMngr", Context.MODE_PRIVATE).getInt("ad_state_banner_cart", 0) == 1);
        // papad registers the device with its server (and notes the session's start) before it asks for ads
        Wait.until("papad registered the device", () -> app.getSharedPreferences("c387b32f10_1", Context.MODE_PRIVATE).getLong("ltmsi", 0) > 0);
        assertTrue(AdEvents.all().contains("POST /v2/reg"));
    }

    @Test
    public void homeRecipesShowTapsellNativeAtConfiguredPosition() throws Exception {
        MP mp = HomeJobsTest.openMain();
        AHBottomNavigation bar = mp.findViewById(R.id.bottom_navigation);
        bar.setCurrentItem(3); // recipes
        ViewPager2 pager = mp.findViewById(R.id.view_pager);
        Wait.until("the recipes page", () -> pager.getCurrentItem() == 3);
        Wait.until("the recipes list is filled", () -> findList(mp.getWindow().getDecorView()) != null
                && findList(mp.getWindow().getDecorView()).getAdapter().getItemCount() > 3);
        RecyclerView list = findList(mp.getWindow().getDecorView());
        // first ad at row 1 of a 2-column grid: position 2, a Tapsell Plus ad (state 2)
        assertEquals(2, list.getAdapter().getItemViewType(2));
        assertEquals(0, list.getAdapter().getItemViewType(1));
        Wait.until("the native ad is drawn", () -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
            return holder instanceof AdViewHolder && ((AdViewHolder) holder).adBox.getChildCount() == 1;
        });
        View ad = ((AdViewHolder) list.findViewHolderForAdapterPosition(2)).adBox.getChildAt(0);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void papadBannerComesFromItsServerAndClickReportsBack() throws Exception {
        Ac_Cart cart = Robolectric.buildActivity(Ac_Cart.class).setup().get();
        LinearLayout box = cart.findViewById(R.id.ll_adbox);
        assertTrue(box.getChildAt(0) instanceof BannerAdView);
        AdWebView web = (AdWebView) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
        Wait.until("papad's ad is loaded", web::isLoaded);
        assertTrue(AdEvents.all().contains("POST /v2/ad"));
        assertEquals(View.VISIBLE, box.getVisibility());
        // the page as the web view reads it: all of the served HTML, its colour code and link included
        assertTrue(page(web).contains("background:#e0b040") && page(web).contains("redirect/website"));

        // the user taps the ad's link: the advertiser's site opens and papad reports the click
        String rt = web.getConfig().getString("rt");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap("https://ads.example/v2/redirect/website/@req_token"));
        assertEquals("https://site.example", shadowOf(cart).getNextStartedActivity().getData().toString());
        Wait.until("the click is reported", () -> AdEvents.all().contains("PATCH /v2/ad/soc/" + rt + "/website"));
    }

    @Test
    public void papadBannerStaysWhenAPictureOfItsPageFails() throws Exception {
        Ac_Cart cart = Robolectric.buildActivity(Ac_Cart.class).setup().get();
        AdWebView web = cartAd(cart);
        Wait.until("papad's ad shows", () -> web.isLoaded() && web.getVisibility() == View.VISIBLE);
        shadowOf(web).getWebViewClient().onReceivedError(web, request("https://ads.example/favicon.ico", false), notFound());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void papadBannerTakesItsSizeInDp() throws Exception {
        // a 3x phone whose screen measures 440 dots per inch across
        app.getResources().getDisplayMetrics().xdpi = 440f;
        Ac_Cart cart = Robolectric.buildActivity(Ac_Cart.class).setup().get();
        AdWebView web = cartAd(cart);
        Wait.until("papad's ad shows", () -> web.isLoaded() && web.getVisibility() == View.VISIBLE);
        // the served ad is 320x50 dp
        assertEquals(960, web.getLayoutParams().width);
        assertEquals(150, web.getLayoutParams().height);
    }

    @Test
    public void papadBannerRetryLeavesNoReceiverOnAClosedScreen() throws Exception {
        ActivityController<Ac_Cart> cart = Robolectric.buildActivity(Ac_Cart.class).setup();
        AdWebView web = cartAd(cart.get());
        Wait.until("papad's ad and the cart's interstitial show", () -> web.isLoaded() && web.getVisibility() == View.VISIBLE
                && ShadowDialog.getLatestDialog() instanceof ColorAdDialog);
        // papad's config allows its default of 3 retries; the ad's page fails and the user closes the screen before the retry
        app.getSharedPreferences("c387b32f10_1", Context.MODE_PRIVATE).edit().putInt("rtav", 3).commit();
        shadowOf(web).getWebViewClient().onReceivedError(web, request("https://ads.example/", true), notFound());
        cart.pause().stop().destroy();
        List<BroadcastReceiver> before = papadReceivers();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS); // the retry's wait, 60 s in papad's config
        assertTrue(before.containsAll(papadReceivers()));
    }

    @Test
    public void interstitialFromPapadShows() throws Exception {
        Robolectric.buildActivity(Ac_Cart.class).setup();
        // the cart asks for its interstitial after 0.5 s; with the config's 1-in-1 draw it loads and shows
        Wait.until("the interstitial shows", () -> ShadowDialog.getLatestDialog() instanceof ColorAdDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, app.getSharedPreferences("adMngr", Context.MODE_PRIVATE).getInt("ad_state_interstitial_today_showed", 0));
    }

    @Test
    public void papadInterstitialLoadsOnASecondTryAfterOneWithoutNetwork() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        InterstitialAd ad = new InterstitialAd(activity);
        List<String> events = new ArrayList<>();
        ad.setAdListener(new InterstitialAdListener() {
            public void onAdFailedToLoad(int errorCode) { events.add("failed"); }
            public void onAdLoaded() { events.add("loaded"); }
            public void onNoAd() { events.add("no ad"); }
            public void onNoNetwork() { events.add("no network"); }
            public void onAdClosed() { events.add("closed"); }
        });
        // the device is offline: the first try ends without an ad
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        ad.prepareAd();
        Wait.until("the first try ends", () -> events.contains("no network"));
        // back online, the app tries again and shows the ad
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        ad.prepareAd();
        Wait.until("the second try loads", () -> events.contains("loaded"));
        ad.show(activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ColorAdDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoPlaysAfterItsPreRollAd() throws Exception {
        Ac_Picture picture = Robolectric.buildActivity(Ac_Picture.class, new Intent(app, Ac_Picture.class).putExtra("hid", "m2004")).setup().get();
        Wait.until("the video info is loaded", () -> picture.findViewById(R.id.layout_cover) != null
                && picture.findViewById(R.id.layout_cover).hasOnClickListeners());
        picture.findViewById(R.id.layout_cover).performClick();
        // the video info's ad: a Tapsell Plus native ad for its duration, then the video
        LinearLayout adBox = picture.findViewById(R.id.ll_papad);
        Wait.until("the pre-roll ad shows", () -> adBox.getVisibility() == View.VISIBLE && adBox.getChildCount() == 1);
        assertEquals(1, app.getSharedPreferences("adMngr", Context.MODE_PRIVATE).getInt("ad_state_video_banner_pre_roll_today_showed", 0));
        Wait.until("the ad gives way to the video", () -> adBox.getVisibility() == View.GONE);
    }

    static RecyclerView findList(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof Adapter_RecipeList && v.isShown())
            return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
                if (r != null)
                    return r;
            }
        return null;
    }

    /** The web view of papad's banner in the cart's ad box. */
    private static AdWebView cartAd(Ac_Cart cart) {
        return (AdWebView) ((ViewGroup) ((LinearLayout) cart.findViewById(R.id.ll_adbox)).getChildAt(0)).getChildAt(0);
    }

    /** The registered receivers through which papad's ads watch the network. */
    private List<BroadcastReceiver> papadReceivers() {
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.broadcastReceiver.getClass().getName().equals("com.quabemex.papad.ConnectivityReceiver"))
                receivers.add(w.broadcastReceiver);
        return receivers;
    }

    /** What a web view shows of its last loadData: the data URL's text, which ends at a '#' unless base64. */
    private static String page(WebView web) {
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        if ("base64".equals(data.encoding))
            return new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        return Uri.decode(data.data.split("#", -1)[0]);
    }

    private static WebResourceRequest tap(String url) {
        return request(url, true);
    }

    private static WebResourceRequest request(String url, boolean forMainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return forMainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    private static WebResourceError notFound() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        };
    }
}
