package ir.zendatia.papillon.papillonchef;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

/** Signs in at the backend stand-in the way the login dialog does, and keeps the session as it does. */
public final class SignIn {
    private SignIn() {
    }

    /** Sara (the stand-in's first user). */
    public static void asSara(Activity activity) throws Exception {
        as(activity, "9121111111", "sara1234");
    }

    /** Reza (the second user: he has stories and a highlight). */
    public static void asReza(Activity activity) throws Exception {
        as(activity, "9122222222", "reza1234");
    }

    /** Mina (the third user: she follows Reza). */
    public static void asMina(Activity activity) throws Exception {
        as(activity, "9123333333", "mina1234");
    }

    static void as(Activity activity, String mobile, String password) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("country_code", "98");
        params.put("pass", password);
        JSONObject json = HttpHelper.postWithParams("https://api.recipebook.example/v1/auth/login-with-mobile", params, activity);
        UserSession.saveLogin(activity, json.getString("access_token"), json.getString("refresh_token"), json.getString("name"),
                json.getString("username"), json.getString("mobile"), json.getString("email"), json.getString("hid"),
                json.getString("pic_url"), json.getString("color"));
    }
}
