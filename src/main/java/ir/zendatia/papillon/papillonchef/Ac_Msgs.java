package ir.zendatia.papillon.papillonchef;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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

import java.util.ArrayList;
import java.util.HashMap;

import ir.tapsell.plus.LocalDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_Msgs extends Activity {
    /**
     * True only when the launching intent says so; a missing extras bundle throws on getExtras()
     * and the catch falls back to false.
     */
    boolean fromMenu;

    /**
     * Raw list of per-message HashMaps filled by SavedMessagesLoadTask and indexed by row position
     * when a row is tapped.
     */
    ArrayList messages;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_ancmt);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        try {
            fromMenu = getIntent().getExtras().getBoolean("fromMenu");
        } catch (Exception e) {
            fromMenu = false;
        }
        // Not from the menu: stored messages only, with no network request at all.
        if (!fromMenu) {
            if (Build.VERSION.SDK_INT < 11)
                new SavedMessagesLoadTask(Ac_Msgs.this).execute();
            else
                new SavedMessagesLoadTask(Ac_Msgs.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // From the menu but offline: a toast tells the user the saved messages are shown, then
            // the same local load runs.
            if (!NetUtil.isConnected(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "شما به اینترنت متصل نیستید ، نمایش پیام های ذخیره شده", Toast.LENGTH_LONG).show();
                if (Build.VERSION.SDK_INT < 11)
                    new SavedMessagesLoadTask(Ac_Msgs.this).execute();
                else
                    new SavedMessagesLoadTask(Ac_Msgs.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (Build.VERSION.SDK_INT < 11)
                    new MessagesDownloadTask(Ac_Msgs.this).execute();
                else
                    new MessagesDownloadTask(Ac_Msgs.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        Typeface gty = AppUtils.getFontTypeFace(getApplicationContext());
        TextView acbar_txt = findViewById(R.id.tv_title);
        acbar_txt.setTypeface(gty);
        // The title text from the layout is run through TextConverter only when
        // Ac_Splash.needsTextConversion says the device needs it.
        if (Ac_Splash.needsTextConversion(getApplicationContext()))
            acbar_txt.setText(TextConverter.convert(acbar_txt.getText().toString()));
        findViewById(R.id.rel_acbar_back).setOnClickListener(new BackClickListener(this));
    }
    public void handleAction(HashMap map)
    {
        try {
            int todo = Integer.parseInt((String) map.get("todo"));
            String ex1 = (String) map.get("ex1"), ex2 = (String) map.get("ex2"), tst = (String) map.get("tst");
            Class clas;
            boolean Ok;
            switch (todo) {
                case 1: // go to a new activity $ex1 , there params ex2

                    // ex1 is a simple class name appended to the application package name; for
                    // example, ex1 "Ac_Msgs" gives "<package>.Ac_Msgs", which Class.forName must
                    // find.
                    String mainStr =  getPackageName() + "." + ex1;
                    Ok = true;
                    clas = null;
                    if (mainStr != null)
                        try {
                            clas = Class.forName(mainStr);
                        } catch (ClassNotFoundException e) {
                            Ok = false;
                            Logger.logTagged("er", e.toString());
                        }
                    if (Ok) {
                        Intent newActivity = new Intent(this, clas);
                        // An empty ex2 starts the activity with no extras.
                        if (!ex2.equals(""))
                            try {
                                // params come as "type,key,value" triplets
                                String[] params = ex2.split(",");
                                // For example, "int,count,5,string,title,abc" yields the extra
                                // count=5 (an int) and the extra title="abc"; seven
                                // comma-separated parts would fail this check.
                                if (params.length % 3 == 0) {
                                    for (int i = 0; i < params.length; i += 3) {
                                        String type = params[i];
                                        String key = params[i + 1];
                                        String value = params[i + 2];
                                        if (type.equals("int") || type.equals("Int"))
                                            newActivity.putExtra(key, Integer.parseInt(value));
                                        else if (type.equals("string") || type.equals("String"))
                                            newActivity.putExtra(key, value);
                                        else if (type.equals("boolean") || type.equals("Boolean"))
                                            newActivity.putExtra(key, Boolean.parseBoolean(value));
                                        else {
                                            // An unknown type stops the loop and cancels the
                                            // launch entirely, even if earlier triplets were
                                            // already added.
                                            Ok = false;
                                            break;
                                        }
                                    }
                                } else {
                                    Logger.logTagged("parse error", "");
                                    Ok = false;
                                }
                            } catch (Exception e) {
                                // A bad number such as "int,count,x" makes Integer.parseInt throw,
                                // which also cancels the launch.
                                Ok = false;
                            }
                        if (Ok)
                            startActivity(newActivity);
                    }
                    break;
                // Tries the store app's deep link first. If starting it throws, for example when
                // no app handles the bazaar scheme, ex2 is opened in a browser instead.
                case 2: //   open bazaar link, ex1 => Id_String
                    try {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        goToMarket.setData(Uri.parse("bazaar://details?id=" + ex1));
                        startActivity(goToMarket);
                    } catch (Exception e) {
                        String linkText = ex2;
                        Intent browserIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(linkText)
                        );
                        startActivity(browserIntent);
                    }
                    break;
                case 3:
                    // Opens the store's edit page for this app through BazaarHelper, given the
                    // package name and BazaarHelper.bazaarWebUrl.
                    BazaarHelper.openStoreEditPage(Ac_Msgs.this, getPackageName(), BazaarHelper.bazaarWebUrl);
                    break;
                case 4: // open the URL in ex1
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(ex1));
                    startActivity(browserIntent);
                    break;
            }
            // The toast text is shown after the action unless it is empty or "0", which both mean
            // no toast; if the action throws first, the toast is skipped.
            if (!tst.equals("") && !tst.equals("0"))
                Toast.makeText(getApplicationContext(), tst, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the messages stored on the device (LocalDatabase.getMessages, newest first); a tap runs the message's
     * action.
     */
    static class SavedMessagesLoadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the activity strongly for the task's lifetime, so onPostExecute can reach its
         * views and messages field.
         */
        final Ac_Msgs activity;

        SavedMessagesLoadTask(Ac_Msgs activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The database is opened and closed inside this one call; if getMessages throws,
                // close is skipped and the task reports failure.
                LocalDatabase db = new LocalDatabase(activity.getApplicationContext());
                activity.messages = db.getMessages();
                db.close();
                return true;
            } catch (Exception e) {
                Logger.logSilently(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The overlay is hidden on both outcomes so a failure does not leave the spinner up.
            activity.findViewById(R.id.ll_loading).setVisibility(View.GONE);
            if (!success) {
                // On a database error no adapter is set, and Ac_Splash.onDatabaseError handles the
                // failure.
                Ac_Splash.onDatabaseError(activity.getApplicationContext());
                return;
            }
            // An empty list shows the "nothing" text and still gets an empty adapter.
            if (activity.messages.isEmpty())
                activity.findViewById(R.id.tv_nothing).setVisibility(View.VISIBLE);
            ListView listView = activity.findViewById(R.id.listview_ancmt);
            final Typeface typeface = AppUtils.getFontTypeFace(activity.getApplicationContext());
            // Each message map supplies "message_title" for the first line and "message_text" for
            // the second line of the built-in two-line row.
            listView.setAdapter(new SimpleAdapter(activity, activity.messages, android.R.layout.simple_list_item_2,
                    new String[] { "message_title", "message_text" }, new int[] { android.R.id.text1, android.R.id.text2 }) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The typeface is set on every call because recycled rows come back through
                    // convertView, and the stock layout does not use this font.
                    View row = super.getView(position, convertView, parent);
                    ((TextView) row.findViewById(android.R.id.text1)).setTypeface(typeface);
                    ((TextView) row.findViewById(android.R.id.text2)).setTypeface(typeface);
                    return row;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    activity.handleAction((HashMap) activity.messages.get(position));
                }
            });
        }
    }

    /**
     * Fetches the ids of the public messages in force, downloads the ones not stored yet, stores
     * them, then shows the stored messages.
     */
    static class MessagesDownloadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the activity so the chained SavedMessagesLoadTask can be built in onPostExecute.
         */
        final Ac_Msgs activity;

        MessagesDownloadTask(Ac_Msgs activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            LocalDatabase db = null;
            try {
                HashMap<String, String> query = new HashMap<>();
                query.put("version_code", "331");
                query.put("sdk", Build.VERSION.SDK_INT + "");
                query.put("market", Market.MARKET_NUM + "");
                // The login and purchase flags are sent so that the server can answer per user
                // state.
                query.put("is_registered", UserFunction.isUserLoggedIn(activity) ? "1" : "0");
                query.put("is_premium", Helper.isPurchased(activity) ? "1" : "0");
                JSONObject json = JSONParser.get("https://api.papillonchef.com/310/messages/public-valid-ids/", query, false, activity);
                // An unsuccessful first call returns early, but onPostExecute still runs and shows
                // the stored messages.
                if (json.getInt("success") != 1)
                    return null;
                db = new LocalDatabase(activity.getApplicationContext());
                ArrayList stored = db.getMessageIds();
                ArrayList<String> ids = new ArrayList<>();
                JSONArray valid = json.getJSONArray("messages");
                // contains uses equals, so a server id matches only a stored id of the same type
                // and text. For example, server ids 5, 6, 7 with 5 stored request 6 and 7 only.
                for (int i = 0; i < valid.length(); i++)
                    if (!stored.contains(valid.getJSONObject(i).getString("id")))
                        ids.add(valid.getJSONObject(i).getString("id"));
                if (!ids.isEmpty()) {
                    HashMap<String, String> idsQuery = new HashMap<>();
                    // The missing ids are sent as one JSON array string, such as ["6","7"].
                    idsQuery.put("ids", new JSONArray(ids).toString());
                    json = JSONParser.get("https://api.papillonchef.com/310/messages/public-by-id/", idsQuery, false, activity);
                    if (json.getInt("success") == 1) {
                        JSONArray messages = json.getJSONArray("messages");
                        String[] fields = { "id", "type", "message_title", "message_text", "message_image", "message_date",
                                "message_json_todo", "message_toast", "message_has_auto_link", "message_is_html", "notif_title",
                                "notif_text", "notif_text_small", "notif_ticker", "notif_summary", "notif_json_todo", "notif_has_sound" };
                        // Each downloaded message is copied field by field, 17 fields in all.
                        // getString throws on a missing field, which ends the loop, and messages
                        // inserted before that stay stored.
                        for (int i = 0; i < messages.length(); i++) {
                            HashMap<String, String> message = new HashMap<>();
                            for (String field : fields)
                                message.put(field, messages.getJSONObject(i).getString(field));
                            // New messages are stored as unseen.
                            message.put("seen", "0");
                            db.insertMessage(message);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logSilently(e);
            } finally {
                // Closes the database whether the downloads finished or threw; db stays null when
                // the first request failed, so nothing is closed then.
                if (db != null)
                    db.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after every outcome, including network failure, so the screen always ends with
            // the stored messages. It uses the pool directly, without the API-level check used
            // elsewhere.
            new SavedMessagesLoadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
