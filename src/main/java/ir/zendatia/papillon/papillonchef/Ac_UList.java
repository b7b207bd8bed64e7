/*
 * Shows the users one user follows, or the users who follow them, chosen by the getType extra, and
 * opens the profile of a tapped user. onCreate reads getType and uhid, starts UserListLoadTask and
 * sets the title from the same type test. The task copies hid, name, pic_url and color for each
 * user into users, then binds the names to a one-line list on the UI thread. On failure it shows
 * the server's message when there is one and a generic text otherwise.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_UList extends Activity {
    String userHid;
    String type;
    ArrayList<HashMap<String, String>> users;
    Typeface typeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_ulist);

        // The loading panel is hidden in onPostExecute on both success and failure.
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        //Retrieve list type and user hid from bundle
        type = getIntent().getExtras().getString("getType");
        userHid = getIntent().getExtras().getString("uhid");

        //init global typeface
        typeface = AppUtils.getFontTypeFace(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new UserListLoadTask(Ac_UList.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new UserListLoadTask(Ac_UList.this).execute();

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("");
        // Any getType other than "getfollowings" gets the followers title, matching the task's
        // choice of url.
        if (type.equals("getfollowings"))
            tv_title.setText("دنبال می کند");
        else
            tv_title.setText("دنبال کننده ها");
        tv_title.setTypeface(typeface);

        //back click event
        findViewById(R.id.rel_acbar_back).setOnClickListener(new UserListBackClick(Ac_UList.this));
    }

    /**
     * Reads the followings ("getfollowings") or else the followers of the user from the server, the
     * lists Ac_UP opens in Ac_UserList, and shows their names; a tap opens the user's profile.
     */
    static class UserListLoadTask extends AsyncTask<Void, Void, Boolean> {
        final Ac_UList activity;
        String message;

        UserListLoadTask(Ac_UList activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // This uses the same test as the title, so the list always matches the heading.
                String url = activity.type.equals("getfollowings") ? "https://api.cooking-app.example/v1/user/following/@hid"
                        : "https://api.cooking-app.example/v1/user/followers/@hid";
                JSONObject rs = HttpHelper.getJson(url.replace("@hid", activity.userHid), null, activity.getApplicationContext());
                if (rs.getInt("code") != 200) {
                    // optString with a null default lets onPostExecute fall back to the generic
                    // text when the reply has no message.
                    message = rs.optString("message", null);
                    return false;
                }
                JSONArray arr = rs.getJSONArray("users");
                ArrayList<HashMap<String, String>> loaded = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject u = arr.getJSONObject(i);
                    HashMap<String, String> user = new HashMap<>();
                    // getString throws on a missing field, which fails the whole list rather than
                    // skipping that one user.
                    user.put("hid", u.getString("hid"));
                    user.put("name", u.getString("name"));
                    user.put("pic_url", u.getString("pic_url"));
                    user.put("color", u.getString("color"));
                    loaded.add(user);
                }
                // users is assigned only after every entry has parsed, so a failure never leaves a
                // partial list.
                activity.users = loaded;
                return true;
            } catch (Exception e) {
                Logger.logSilently(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            activity.findViewById(R.id.ll_loading).setVisibility(View.GONE);
            if (!success) {
                Toast.makeText(activity.getApplicationContext(), message != null ? message : "مشکلی پیش آمده است.", Toast.LENGTH_LONG).show();
                return;
            }
            ListView listView = activity.findViewById(R.id.listview_ulist);
            // SimpleAdapter maps the "name" key to text1. getView sets the font on every bind
            // because recycled rows come from the plain system layout.
            listView.setAdapter(new SimpleAdapter(activity, activity.users, android.R.layout.simple_list_item_1,
                    new String[] { "name" }, new int[] { android.R.id.text1 }) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    ((TextView) row.findViewById(android.R.id.text1)).setTypeface(activity.typeface);
                    return row;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list position is the index into users, since the adapter was built
                    // directly over that list.
                    HashMap<String, String> user = activity.users.get(position);
                    Intent intent = new Intent(activity, Ac_UP.class);
                    intent.putExtra("hid", user.get("hid"));
                    intent.putExtra("name", user.get("name"));
                    intent.putExtra("pic_url", user.get("pic_url"));
                    intent.putExtra("color", user.get("color"));
                    // Each of the four copied fields is passed on as an extra to the profile
                    // screen.
                    activity.startActivity(intent);
                }
            });
        }
    }

    static class UserListBackClick implements View.OnClickListener {
        final Ac_UList activity;

        UserListBackClick(Ac_UList activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.onBackPressed();
        }
    }
}
