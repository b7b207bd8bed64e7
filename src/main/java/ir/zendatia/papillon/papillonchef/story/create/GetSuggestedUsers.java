/*
 * Background task that searches users by a term through the cached JSON GET of JSONParser. It
 * passes a list of id/username/pic_url maps, or the server message, to a UsersLoadListener on the
 * main thread. The path's offset placeholder is always filled with 0.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import ir.zendatia.papillon.papillonchef.Logger;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSuggestedUsers extends AsyncTask<Void, Void, String> {
    private Context context;
    private String searchTerm;
    private Adapter_UserSuggestion.UsersLoadListener listener;
    private boolean success = true;
    private String message;
    private ArrayList<HashMap<String, String>> users;

    public GetSuggestedUsers(Context context, String searchTerm, Adapter_UserSuggestion.UsersLoadListener listener) {
        this.context = context;
        this.listener = listener;
        this.searchTerm = searchTerm;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("hid", UserFunction.getUserHID(context));
            params.put("token", UserFunction.getUserToken(context));

            // searchTerm is encoded before it is placed in the path.
            JSONObject json = JSONParser.get("https://api.app.example/310/user/search-for-suggestions/@search_term/@offset".replace("@search_term", Uri.encode(searchTerm)).replace("@offset", "0"), params, true, context);

            // Success is "success" equal to 1; if JSONParser.get returns null, this line throws
            // and the task ends as a failure with no message.
            if (json.getInt("success") == 1) { //successfull responce from server
                JSONArray jsoneUsers = json.getJSONArray("users");
                users = new ArrayList<>();
                for (int i = 0; i < jsoneUsers.length(); i++) {
                    JSONObject jsoneUser = jsoneUsers.getJSONObject(i);
                    HashMap<String, String> user = new HashMap<>();
                    // All three fields are required, so a user missing any of them fails the whole
                    // list.
                    user.put("id", jsoneUser.getString("id"));
                    user.put("username", jsoneUser.getString("username"));
                    user.put("pic_url", jsoneUser.getString("pic_url"));

                    users.add(user);
                }
            } else {
                success = false;
                // Throws when the reply has no "message", which the catch turns into a failure
                // with message null.
                message = json.getString("message");
            }
        } catch (Exception e) {
            Logger.recordException(e);
            success = false;
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            // users is non-null only when success survived the parse above.
            if (success) {
                listener.onUsersLoaded(users);
            } else {
                listener.onFailed(message);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }
}
