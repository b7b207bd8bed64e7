package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/** Waiting for background work, and signing in the way the login dialog does. */
final class ScreensATesting {
    private ScreensATesting() {
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // the main looper's clock goes on with the real one, for work the app posts delayed
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The login dialog's request and the session it keeps (LoginDialog's login task). */
    static void signIn(Activity activity, String mobile, String pass) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("pass", pass);
        params.put("mobile", mobile);
        params.put("country_code", "98");
        JSONObject json = HttpHelper.postWithParams("https://api.recipebook.example/v1/auth/login-with-mobile", params, activity);
        assertTrue(json.toString(), json.getInt("code") == 200);
        UserSession.saveLogin(activity, json.getString("access_token"), json.getString("refresh_token"), json.getString("name"),
                json.optString("username"), json.optString("mobile"), json.optString("email"), json.getString("hid"),
                json.getString("pic_url"), json.getString("color"));
    }
}
