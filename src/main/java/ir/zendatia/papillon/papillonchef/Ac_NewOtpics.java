/*
 * Shows the newest user-submitted pictures in a list. onCreate starts NewPicturesLoadTask, which
 * fetches the tab configuration and finds the first pictures tab. It then downloads that tab's
 * first page and fills a list through Helper.loadPictures. On success the list is stored in
 * pictureList and shown with Ac_OtPics_F's PicsAdapter, using the favourites kept in the
 * "otPicfavPref" preferences. Any failure leaves the list empty and shows an error toast.
 */
package ir.zendatia.papillon.papillonchef;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_NewOtpics extends FragmentActivity {
    ArrayList pictureList, pictureCache;
    String categoryFilter = "0", pictureCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_otpics_new);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        TextView tv = findViewById(R.id.tv_title);
        tv.setTypeface(AppUtils.getFontTypeFace(getApplicationContext()));
        tv.setText("عکس های ارسالی");
        // Started with plain execute(), so it queues on the default executor behind any other task
        // that uses it.
        new NewPicturesLoadTask(this).execute();
        findViewById(R.id.rel_acbar_back).setOnClickListener(new BackClickListener(this));
    }

    /**
     * Reads the newest pictures: the first pictures tab (types 200, 201) of the main page's tab
     * configuration, as the main screen lists them, and shows them as Ac_OtPics_F does.
     */
    static class NewPicturesLoadTask extends AsyncTask<Void, Void, Boolean> {
        final Ac_NewOtpics activity;
        /**
         * Created per task and filled only in the background; AsyncTask makes those writes visible
         * to onPostExecute, which hands the same list to the activity and the adapter.
         */
        final ArrayList<HashMap<String, String>> loaded = new ArrayList<>();

        NewPicturesLoadTask(Ac_NewOtpics activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HashMap<String, String> query = new HashMap<>();
                // Tells the server whether a user is logged in.
                query.put("isul", UserSession.isLoggedIn(activity.getApplicationContext()) ? "1" : "0");
                JSONObject config = HttpHelper.getJson("https://api.app-service.example/v1/config/tabs/1", query, activity.getApplicationContext());
                // A response whose "code" is not 200 fails the whole load, and onPostExecute shows
                // the error toast.
                if (config.getInt("code") != 200)
                    return false;
                JSONArray tabs = config.getJSONArray("tabs");
                for (int i = 0; i < tabs.length(); i++) {
                    int type = tabs.getJSONObject(i).getInt("tab_type");
                    // Only the first tab whose type is 200 or 201 is used; the method returns from
                    // inside the loop right after fetching that tab.
                    if (type == 200 || type == 201) {
                        // The tab URL carries an "@offset" placeholder, and replacing it with "0"
                        // requests the first page.
                        JSONObject json = HttpHelper.getJson(tabs.getJSONObject(i).getString("url").replace("@offset", "0"), null,
                                activity.getApplicationContext());
                        // Succeeds only when the page response code is 200 and Helper.loadPictures
                        // returns true after filling the list.
                        return json.getInt("code") == 200 && Helper.loadPictures(activity.getApplicationContext(),
                                json.getJSONArray("pictures"), loaded, new HashMap<String, Boolean>());
                    }
                }
                // No pictures tab in the configuration counts as success with an empty list, so an
                // empty adapter is set and no toast appears.
                return true;
            } catch (Exception e) {
                Logger.logSilently(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Hidden on both outcomes so the overlay never stays up.
            activity.findViewById(R.id.ll_loading).setVisibility(View.GONE);
            if (!success) {
                Toast.makeText(activity.getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
                return;
            }
            activity.pictureList = loaded;
            // Favourites come from the same preferences file the adapter receives, so the
            // favourite state computed by favouritesOf and the state the adapter updates read from
            // one place.
            SharedPreferences prefs = activity.getSharedPreferences("otPicfavPref", MODE_PRIVATE);
            ((ListView) activity.findViewById(R.id.listview_otpics)).setAdapter(new Ac_OtPics_F.PicsAdapter(activity, loaded,
                    Ac_OtPics_F.PicsLoadTask.favouritesOf(prefs, loaded), prefs, AppUtils.getFontTypeFace(activity.getApplicationContext()),
                    Ac_Splash.buildDisplayOptions(R.drawable.menu_guestuser, R.drawable.menu_guestuser, R.drawable.menu_guestuser)));
        }
    }
}
