/*
 * Reloads the signed-in user's profile for the hid held in UserSession, off the main thread. When
 * the response code is 200, it copies picture url, colour, name, bio and username into the
 * session. refresh returns at once with no callback, and any exception is only recorded.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.UserSession;

import org.json.JSONObject;

/**
 * Reloads the signed-in user's own profile in the background and stores its fields in the
 * session, as the own profile screen does.
 */
public class ProfileRefresher {

    public static void refresh(final Context context) {
        // The application context is kept so the background task holds no reference to the calling
        // screen.
        final Context app = context.getApplicationContext();
        // The thread-pool executor lets this run alongside other AsyncTasks instead of queuing
        // behind them.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String url = "https://api.cooking-app.example/v1/user/get-profile/@hid".replace("@hid", UserSession.getHid(app));
                    JSONObject o = HttpHelper.getJson(url, null, app);
                    // Any other code leaves the session unchanged.
                    if (o.getInt("code") == 200) {
                        JSONObject user = o.getJSONObject("user");
                        // Fields are saved one by one, so a missing later field throws after the
                        // earlier ones are already stored.
                        UserSession.setPicUrl(app, user.getString("pic_url"));
                        UserSession.setColor(app, user.getString("color"));
                        UserSession.setName(app, user.getString("name"));
                        // A JSON null bio or username is stored as an empty string.
                        UserSession.setBio(app, user.isNull("bio") ? "" : user.getString("bio"));
                        UserSession.setUsername(app, user.isNull("username") ? "" : user.getString("username"));
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
