/*
 * Keeps the signed-in user's profile and session in the private "uPref" SharedPreferences file and
 * exposes each value through static getters and setters. loginUser writes the whole profile and
 * passes the hid to PapadSDK and Crashlytics. clearUserData puts every profile key back to its
 * logged-out default, resets the sync timestamps in "lastTime_checked" and wipes cached stories.
 * getUserToken derives a token from the stored hid when the user is logged in but no token was
 * saved, and saves it so later calls read it directly. The getter defaults ("-1", null, "0", "",
 * the guest name, "c44d47") are the same values clearUserData writes, so a cleared store and a
 * never-written one read alike.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import com.quabemex.papad.PapadSDK;

import ir.zendatia.papillon.papillonchef.story.StoryHelper;
import ir.zendatia.papillon.papillonchef.story.view.StoriesDB;

public class UserFunction {

    /**
     * The picture URL is rebuilt only when isUserPicUploaded is set. It is made from uid with
     * piccounter appended as a query, so uid 42 with counter 3 ends in "42.jpg?3", and a new
     * counter value gives a different URL. commit writes synchronously before returning. Any
     * exception gives false; otherwise the result is true.
     */
    static boolean saveUploadPrefs(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // upload pic pref
        try {
            if (sharedPref.getBoolean("isUserPicUploaded",false)) {
                editor.putString("pic_url","http://photos.example/app/upics/"+sharedPref.getString("uid","-1")+".jpg" +
                        "?"+sharedPref.getInt("piccounter",0));
            }
            // hid is copied from uid even when no picture was uploaded. A missing uid stores "-1",
            // which createTokenFromHid treats as having no hid.
            editor.putString("hid",sharedPref.getString("uid","-1"));
            editor.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // store and retrieve user data
    static public boolean isUserLoggedIn(Context context) {
        SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        return sh.getBoolean("isLoggedIn",false);
    }

    static public String getUserMail(Context context) {
        SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        return sh.getString("email",null);
    }
    static public void setUserMail(Context context, String str) {
        SharedPreferences sharedPref = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The literal text "null" is stored as a real null, which removes the key so getUserMail
        // returns null. str itself must be non-null, because equals is called on it.
        editor.putString("email", str.equals("null") ? null:str);
        editor.apply();
    }
    static public String getUserMobile(Context context) {
        SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        return sh.getString("mobile",null);
    }
    /**
     * Returns the part of the mobile value after its first ';', so "code;number" gives "number".
     * With no ';' present, indexOf returns -1 and substring(0) returns the whole string. A stored
     * null or the literal text "null" is returned unchanged.
     */
    static String getUserMobileNumber(Context context) {
        SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        String mobile = sh.getString("mobile",null);
        if (mobile != null && !mobile.equals("null")) {
            mobile = (mobile.substring(mobile.indexOf(";")+1));
        }
        return mobile;
    }
    static public void setUserMobile(Context context, String str) {
        SharedPreferences sharedPref = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Same "null" handling as setUserMail; str must be non-null here too.
        editor.putString("mobile", str.equals("null") ? null:str);
        editor.apply();
    }

    static public String getUserPicUrl(Context context) {
        SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        return sh.getString("pic_url","-1");
    }
    static void setUserPicUrl(Context context, String str) {
        SharedPreferences sharedPref = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("pic_url",str);
        editor.apply();
    }

    static public String getUserHID(Context context) {
        SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);

        return sh.getString("hid","-1");
    }
    /**
     * When logged in, this returns the saved token. If none was saved, it derives one from hid
     * through createTokenFromHid, which also persists it. When logged out, it returns the stored
     * token or "-1" and never derives one.
     */
    static public String getUserToken(Context context) {
        String token;
        if (isUserLoggedIn(context)) {

            SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
            token = sh.getString("token","-1");
            if (token.equals("-1")) {
                token = createTokenFromHid(context);
            }
            return token;

        } else {
            SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
            return sh.getString("token","-1");
        }
    }

    /**
     * Builds a 20-character token from the first 20 characters of hid. Each character found in
     * keys is replaced by the character at the same index in chars; any other character is copied
     * as is. hid must therefore have at least 20 characters, or charAt throws. A hid of "-1"
     * returns "-1" without saving anything.
     */
    private static String createTokenFromHid(Context context) {

        String uHid = getUserHID(context);
        if (!uHid.equals("-1")) {
            char[] t = new char[20];
            char c;
            String keys = "0123456789.abcdefghijklmnopqrstuvwxyz";
            String chars = "hu39o5tq7d64xny21p8ziabgn0wlkscmrfjve";
            int i1;
            for (int i=0; i<20; i++) {
                c = uHid.charAt(i);
                i1 = keys.indexOf(c);
                if (i1 != -1)
                    t[i] = chars.charAt(i1);
                else
                    t[i] = c;
            }

            String token = new String(t);
            // Saving the token means later getUserToken calls read it instead of deriving it
            // again.
            saveToken(context, token);
            return token;
        } else {
            return "-1";
        }
    }

    /**
     * Uses commit rather than apply, so the token is on disk before createTokenFromHid returns it.
     */
    private static void saveToken(Context context, String token) {
        SharedPreferences sharedPref = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("token",token);
        editor.commit();
    }

    public static String getUserDisplayName(Context context) {
        SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        // This default is the same guest name that clearUserData writes.
        return sh.getString("name", "کاربر مهمان");
    }
    public static String getUser_UserName(Context context) { // real user name, may be null
        SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        return sh.getString("username",null);
    }
    public static void setUser_UserName(Context context, String str) {
        SharedPreferences sharedPref = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("username",str);
        editor.apply();
    }
    /**
     * The VIP flag is kept as a string under key "i". It reads "0" when absent or after
     * clearUserData.
     */
    public static String getUser_IsVip(Context context) {
        SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        return sh.getString("i","0");
    }
    static void setUser_IsVip(Context context, String str) {
        SharedPreferences sharedPref = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("i",str);
        editor.apply();
    }
    public static String getUserBio(Context context) {
        SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        return sh.getString("bio","");
    }
    public static void setUserBio(Context context, String str) {
        SharedPreferences sharedPref = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("bio",str);
        editor.apply();
    }
    public static String getUserColor(Context context) {
        SharedPreferences sh = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        return sh.getString("color","c44d47");
    }
    public static void setUserColor(Context context, String str) {
        SharedPreferences sharedPref = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("color",str);
        editor.apply();
    }

    /**
     * Logs out locally. Every key that loginUser writes, plus bio, is reset to the getter
     * defaults. A synchronous commit is used so isUserLoggedIn reads false as soon as this
     * returns.
     */
    static void clearUserData(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isLoggedIn",false);
        editor.putString("name", "کاربر مهمان");
        editor.putString("username",null);
        editor.putString("email",null);
        editor.putString("mobile",null);
        editor.putString("hid","-1");
        editor.putString("token", "-1");
        editor.putString("pic_url","-1");
        editor.putString("bio","");
        editor.putString("color","c44d47");
        editor.putString("i","0");
        editor.commit();

        // reset the followings and likes sync timestamps

        SharedPreferences am = context.getSharedPreferences("lastTime_checked",Context.MODE_PRIVATE);
        // Both the followings sync and the likes sync get -1 in their "_w" entry and 0 in their
        // "_lo" entry. Each line opens its own editor and applies it separately.
        am.edit().putInt("ltime_syncfollowings_w",-1).apply();
        am.edit().putInt("ltime_syncfollowings_lo",0).apply();
        am.edit().putInt("ltime_synclikes_w",-1).apply();
        am.edit().putInt("ltime_synclikes_lo",0).apply();

        // The story cache preferences and every row of StoriesDB are removed so no stories from
        // the previous account remain. The database is closed right after.
        StoryHelper.storyCachePref(context).edit().clear().apply();
        StoriesDB db = new StoriesDB(context);
        db.deleteAll();
        db.close();
        // PAPIONET INTEGRATION
        PapadSDK.setU(context, null);
        // A Crashlytics failure is only logged and does not stop the logout, which is already
        // persisted by this point.
        try {
            Crashlytics.setUserIdentifier("");
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }
    /**
     * Stores the whole profile in one commit and marks the user logged in. mobile or email equal
     * to the text "null" become real null; unlike setUserMail and setUserMobile, this check also
     * accepts a null argument. bio is not written, so any earlier value stays. Returns true in
     * every case.
     */
    public static boolean loginUser(Activity activity, String user_long_name, String username, String mobile, String email,
                             String hid, String token, String pic_url, String color, String isVip) {

        SharedPreferences sharedPref = activity.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        mobile = mobile!=null && mobile.equals("null") ? null:mobile;
        email = email!=null && email.equals("null") ? null:email;
        editor.putBoolean("isLoggedIn",true);
        editor.putString("name",user_long_name);
        editor.putString("username",username);
        editor.putString("mobile",mobile);
        editor.putString("email",email);
        editor.putString("hid",hid);
        editor.putString("token", token);
        editor.putString("pic_url",pic_url);
        editor.putString("color",color);
        editor.putString("i",isVip);
        editor.commit();
        // PAPIONET INTEGRATION
        PapadSDK.setU(activity, hid);
        try {
            // Crashlytics errors are caught and logged so the login still completes.
            Crashlytics.setUserIdentifier(hid);
        } catch (Exception e) {
            Logger.logSilently(e);
        }
        return true;

    }
    public static void setUserName(Context context, String str) {
        SharedPreferences sharedPref = context.getSharedPreferences("uPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("name",str);
        editor.apply();
    }

}
