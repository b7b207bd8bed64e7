/*
 * Shows the user's messages as a list of cards, fetching any new ones from the server first when
 * the screen is opened with the fromMenu extra set to true and the device is online. The sync is a
 * chain of background tasks, each started by the previous one's result: public active ids, then
 * public message bodies, then personal active ids, then personal bodies, and finally a local load
 * that fills the shared messages list. That list is read by the adapter. If any step fails, a
 * shared loading overlay switches to a retry view whose tap restarts the chain at the failed
 * stage. Each card's tap action comes from a JSON instruction stored with the message.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.zendatia.papillon.papillonchef.ui.components.autolink.AutoLinkTextViewDefaultDisabled;
import ir.tapsell.plus.LocalDatabase;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.AdvancedSearchDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_Messages extends AppCompatActivity {
    /**
     * Stored rows written only by LoadLocalMessagesTask on its background thread and read by
     * MessagesAdapter; it stays null until that task succeeds, so the adapter must not be attached
     * before then.
     */
    ArrayList<HashMap<String, String>> messages;
    /**
     * Read once in onCreate; true runs the network sync before the local load, and it also turns
     * off the row slide-in animation in the adapter.
     */
    boolean fromMenu;

    /**
     * Reuses the loading overlay as an error panel: hides the spinner, shows the retry icon and
     * the given text, and makes the whole overlay the click target, so a tap anywhere on it runs
     * the listener.
     */
    private void show_error(String message, View.OnClickListener listener) {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView tv_error = findViewById(R.id.tv_error);
        tv_error.setText(message);
        tv_error.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_loading).setOnClickListener(listener);
    }

    /**
     * Clears the overlay click listener as well, so taps while a task runs do not start a second
     * chain.
     */
    private void show_loading() {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_error).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.GONE);
        findViewById(R.id.ll_loading).setOnClickListener(null);
    }

    private void show_mainframe() {
        findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }

    /**
     * Turns the message's message_json_todo JSON into a click action chosen by its onclick_type: 1
     * opens an activity by name with extras, 2 opens url in a viewer, 3 and 4 pass app_package and
     * url to the two BazaarHelper store methods, 5 only shows the toast, 8 opens Ac_ChiBepazam and
     * 9 shows AdvancedSearchDialog. Any other type returns null, and so does any exception, such
     * as invalid JSON or a missing required key, so the card then has no click action.
     */
    public View.OnClickListener getOnClick(HashMap<String, String> message) {
        try {
            View.OnClickListener listener = null;
            final Context context = getApplicationContext();

            // A missing key gives a null string here, and new JSONObject(null) throws, which the
            // outer catch turns into a null listener.
            String jsontodo = message.get("message_json_todo");
            final JSONObject jsontodoo = new JSONObject(jsontodo);

            String toast = null;
            // The toast is optional: a missing "toast" key is logged and leaves it null, and an
            // empty string is also mapped to null, so listeners only show a toast for non-empty
            // text.
            try {
                toast = jsontodoo.getString("toast");
                if (toast.equals(""))
                    toast = null;
            } catch (Exception e) {
                Logger.logSilently(e);
            }

            // onclick_type is read as a string and parsed, so a value like "2" works, while a
            // non-numeric value throws and yields a null listener.
            int onclickType = Integer.parseInt(jsontodoo.getString("onclick_type"));
            switch (onclickType) {
                case 1: {

                    final String class_name = jsontodoo.getString("class_name");
                    final String extras = jsontodoo.getString("extras");
                    // Each case copies the toast into its own final local because the anonymous
                    // listener can only capture effectively final variables.
                    final String finalToast = toast;
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            Helper.startActivityByName(Ac_Messages.this, class_name, extras);
                            if (finalToast != null)
                                Alerts.show(context, finalToast);
                        }
                    };
                    break;
                }
                case 2: {
                    final String url = jsontodoo.getString("url");
                    final String finalToast = toast;
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            if (finalToast != null)
                                Alerts.show(context, finalToast);
                        }
                    };
                    break;
                }
                case 3: {
                    final String app_package = jsontodoo.getString("app_package");
                    final String url = jsontodoo.getString("url");
                    final String finalToast = toast;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BazaarHelper.openStorePage(context, app_package, url);
                            if (finalToast != null)
                                Alerts.show(context, finalToast);
                        }
                    };
                    break;
                }
                case 4: {
                    final String app_package = jsontodoo.getString("app_package");
                    final String url = jsontodoo.getString("url");
                    final String finalToast = toast;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BazaarHelper.openStoreEditPage(context, app_package, url);
                            if (finalToast != null)
                                Alerts.show(context, finalToast);
                        }
                    };
                    break;
                }
                case 5: {
                    final String finalToast = toast;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalToast != null)
                                Alerts.show(context, finalToast);
                        }
                    };
                    break;
                }

                case 8: {

                    final String finalToast = toast;
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent myIntent = new Intent(Ac_Messages.this, Ac_ChiBepazam.class);
                            startActivity(myIntent);
                            if (finalToast != null)
                                Alerts.show(context, finalToast);
                        }
                    };
                    break;
                }

                case 9: {
                    final String finalToast = toast;
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            // The dialog is shown only when it has a window, since its background
                            // is first made transparent through that window.
                            Dialog dialog = new AdvancedSearchDialog(Ac_Messages.this);
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            }
                            if (finalToast != null)
                                Alerts.show(context, finalToast);
                        }
                    };
                    break;
                }

            }
            return listener;
        } catch (Exception e) {
            Logger.logSilently(e);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_messages);
        show_loading();
        // getExtras() is null when the intent carries no extras; the resulting exception is
        // caught, so fromMenu defaults to false.
        try {
            Bundle extras = getIntent().getExtras();
            fromMenu = extras.getBoolean("fromMenu");
        } catch (Exception e) {
            fromMenu = false;
        }
        // Only an online start with fromMenu true runs the sync chain beginning with public ids;
        // offline, a fixed notice is shown and the stored messages are loaded as they are.
        if (NetworkUtils.isOnline(this.getApplicationContext())) {
            if (!fromMenu)
                new LoadLocalMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            else
                new FetchActiveIdsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            Toast.makeText(getApplicationContext(), "شما به اینترنت متصل نیستید ، نمایش پیام های ذخیره شده", Toast.LENGTH_LONG).show();
            new LoadLocalMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        findViewById(R.id.fr_acbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Downloads full messages for the given ids and saves each one through db.insertMessage. On success a
     * public run continues with the personal ids, and a personal run continues with the stored
     * list.
     */
    private class FetchMessagesTask extends AsyncTask {
        /**
         * Stays true unless the request or parsing fails, which decides between continuing the
         * chain and showing the retry view.
         */
        boolean succeeded = true;
        /**
         * Ids still missing locally, as filtered by FetchActiveIdsTask; sent as the ids parameter.
         */
        ArrayList messageIds;
        /**
         * Holds each built message row; the rows are also saved to the database as they are built.
         */
        ArrayList fetchedMessages;
        boolean isPublic;

        FetchMessagesTask(ArrayList messageIds, boolean isPublic) {
            this.messageIds = messageIds;
            fetchedMessages = new ArrayList();
            this.isPublic = isPublic;
        }

        protected String fetchMessages(String... params) {
            // A personal run with no logged-in user skips the request but leaves succeeded true,
            // so the chain still goes on to the local load.
            if (isPublic || UserSession.isLoggedIn(getApplicationContext())) {
                LocalDatabase db = null;
                try {
                    HashMap<String, String> postData = new HashMap<>();
                    String fetchMessagesUrl;
                    if (isPublic)
                        fetchMessagesUrl = "https://api.cookbook.example/v1/messages/get-public";
                    else
                        fetchMessagesUrl = "https://api.cookbook.example/v1/messages/get-personal";

                    // The ids are sent as one JSON array string, for example the list [7, 9]
                    // becomes the text ["7","9"].
                    postData.put("ids", new JSONArray(messageIds).toString());

                    JSONObject response = HttpHelper.postWithParams(fetchMessagesUrl, postData, getApplicationContext());
                    int code = response.getInt("code");
                    // Only the code field of the response body is checked; any other value marks
                    // the run as failed without touching the database.
                    if (code == HttpURLConnection.HTTP_OK) {
                        // The database is opened only after a success code, and the finally block
                        // closes it on every path where it was opened.
                        db = new LocalDatabase(getApplicationContext());
                        JSONArray arr = response.getJSONArray("messages");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            // Entries of type "1" are neither kept nor stored; every other entry
                            // is copied key by key, and one missing key throws, failing the run
                            // after earlier rows may already be saved.
                            if (!obj.getString("type").equals("1")) {

                                HashMap<String, String> message = new HashMap<>();

                                message.put("id", obj.getString("id"));
                                message.put("type", obj.getString("type"));
                                // New rows start unread; LoadLocalMessagesTask later counts rows
                                // whose seen is "0" for its toast.
                                message.put("seen", "0");

                                message.put("message_title", obj.getString("message_title"));
                                message.put("message_text", obj.getString("message_text"));
                                message.put("message_image", obj.getString("message_image"));
                                message.put("message_date", obj.getString("message_date"));
                                message.put("message_json_todo", obj.getString("message_json_todo"));
                                message.put("message_toast", obj.getString("message_toast"));
                                message.put("message_has_auto_link", obj.getString("message_has_auto_link"));
                                message.put("message_is_html", obj.getString("message_is_html"));

                                message.put("notif_title", obj.getString("notif_title"));
                                message.put("notif_text", obj.getString("notif_text"));
                                message.put("notif_text_small", obj.getString("notif_text_small"));
                                message.put("notif_ticker", obj.getString("notif_ticker"));
                                message.put("notif_summary", obj.getString("notif_summary"));
                                message.put("notif_json_todo", obj.getString("notif_json_todo"));
                                message.put("notif_has_sound", obj.getString("notif_has_sound"));

                                fetchedMessages.add(message);
                                db.insertMessage(message);
                            }
                        }
                    } else {
                        succeeded = false;
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                    succeeded = false;
                } finally {
                    if (db != null)
                        db.close();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread. On success a public run starts the personal id fetch and a
         * personal run starts the local load; on failure the retry restarts at FetchActiveIdsTask
         * for the same scope, so ids are fetched and filtered again rather than the bodies
         * re-requested.
         */
        protected void handleResult(String textView) {
            super.onPostExecute(textView);
            if (succeeded) {
                if (isPublic) {
                    new FetchActiveIdsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
                else {
                    new LoadLocalMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            } else {
                show_error("تلاش دوباره", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry tap does nothing while offline, leaving the error view in
                        // place.
                        if (NetworkUtils.isOnline(getApplicationContext())) {
                            show_loading();
                            new FetchActiveIdsTask(isPublic).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    }
                });
            }
        }

        /**
         * executeOnExecutor is always given a String[], so the raw Object[] here is really that
         * array and the cast succeeds.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchMessages((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }
    }

    /**
     * Asks the server which public or personal message ids are active and keeps only those not yet
     * stored locally, then starts FetchMessagesTask for them or moves to the next stage when none
     * are new.
     */
    private class FetchActiveIdsTask extends AsyncTask {
        boolean succeeded = true;
        ArrayList activeIds;
        boolean isPublic;

        FetchActiveIdsTask(boolean isPublic) {
            this.isPublic = isPublic;
            activeIds = new ArrayList();
        }

        /**
         * The request carries the device SDK level and BazaarHelper.MODE_VIEW as strings; the
         * response's messages array is reduced to its id values.
         */
        protected String fetchActiveIds(String... params) {
            // As in FetchMessagesTask, a personal run without a logged-in user succeeds with an
            // empty id list, which leads straight to the local load.
            if (isPublic || UserSession.isLoggedIn(getApplicationContext())) {
                try {
                    String activeIdsUrl;
                    if (isPublic)
                        activeIdsUrl = "https://api.cookbook.example/v1/messages/public-active-ids";
                    else
                        activeIdsUrl = "https://api.cookbook.example/v1/messages/personal-active-ids";
                    HashMap<String, String> postData = new HashMap<>();
                    String sdk_version = "" + Build.VERSION.SDK_INT;
                    String market = "" + BazaarHelper.MODE_VIEW;
                    postData.put("sdk_version", sdk_version);
                    postData.put("market", market);
                    JSONObject response = HttpHelper.postWithParams(activeIdsUrl, postData, getApplicationContext());
                    int code = response.getInt("code");
                    if (code == HttpURLConnection.HTTP_OK) {
                        JSONArray arr = response.getJSONArray("messages");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            activeIds.add(obj.getString("id"));
                        }
                    } else {
                        succeeded = false;
                    }
                } catch (Exception e) {
                    succeeded = false;
                    Logger.logSilently(e);
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, so it reads the stored ids here with a short-lived database
         * handle before deciding the next stage.
         */
        protected void handleResult(String textView) {
            super.onPostExecute(textView);
            if (succeeded) {
                LocalDatabase db = new LocalDatabase(getApplicationContext());
                ArrayList oldIDS = db.getMessageIds();
                db.close();

                Logger.logTagged("rcIDS_" + isPublic, activeIds.toString());
                Logger.logTagged("oldIDS_" + isPublic, oldIDS.toString());

                // Removes every active id already stored. The index is stepped back after a
                // removal so the shifted element is checked too. Example: stored [3, 5], active
                // [5, 7, 3]; pass for 3 leaves [5, 7], pass for 5 removes index 0 and rechecks
                // from 0, leaving [7], so only 7 is fetched. Duplicate ids are all removed.
                for (int j = 0; j < oldIDS.size(); j++)
                    for (int i = 0; i < activeIds.size(); i++) {
                        String eachNewId = (String) activeIds.get(i);
                        if (eachNewId.equals(oldIDS.get(j))) {
                            activeIds.remove(i);
                            i--;
                        }
                    }
                // If the device is offline at this point, the retry view is shown.
                if (activeIds.size() > 0) {
                    // The network is checked again because time has passed since onCreate; the
                    // recursive call with succeeded false goes to the error branch once and ends
                    // there.
                    if (NetworkUtils.isOnline(getApplicationContext()))
                        new FetchMessagesTask(activeIds, isPublic).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    else {
                        succeeded = false;
                        handleResult(textView);
                    }
                } else {
                    //there is no new message of this kind
                    if (isPublic)
                        new FetchActiveIdsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    else
                        new LoadLocalMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            } else {
                show_error("تلاش دوباره", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isOnline(getApplicationContext())) {
                            show_loading();
                            new FetchActiveIdsTask(isPublic).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    }
                });
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchActiveIds((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }
    }

    /**
     * Reads every stored message into the shared list and renders it: an empty notice, or the list
     * plus a toast with the unread count.
     */
    private class LoadLocalMessagesTask extends AsyncTask {
        boolean succeeded = true;

        /**
         * The call on the helper named X0 runs after the read and before close; any exception
         * marks the load as failed.
         */
        protected String loadMessages(String... params) {
            try {
                LocalDatabase dbHelper = new LocalDatabase(getApplicationContext());
                messages = dbHelper.getMessages();
                dbHelper.X0();
                dbHelper.close();
            } catch (Exception e) {
                Logger.logSilently(e);
                succeeded = false;
            }
            return null;
        }

        /**
         * The unread toast uses NumberFormatter for the count; the overlay is hidden only on
         * success, and the empty case hides the list view.
         */
        protected void showResult(final String message) {
            super.onPostExecute(message);
            if (succeeded) {
                // messages is non-null here because succeeded stays true only when the database
                // read finished.
                if (messages.size() == 0) {
                    TextView tv_nothing = findViewById(R.id.tv_nothing);
                    tv_nothing.setVisibility(View.VISIBLE);
                    findViewById(R.id.listview).setVisibility(View.GONE);
                } else {
                    int unreaded_msgs_count = 0;
                    for (int i = 0; i < messages.size(); i++)
                        if (messages.get(i).get("seen").equals("0"))
                            unreaded_msgs_count++;
                    ListView listview = findViewById(R.id.listview);
                    MessagesAdapter adapter = new MessagesAdapter();
                    listview.setAdapter(adapter);
                    if (unreaded_msgs_count > 0)
                        Toast.makeText(getApplicationContext(), NumberFormatter.format(unreaded_msgs_count) + " پیام خوانده نشده", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getApplicationContext(), "تمام پیام ها خوانده شده اند", Toast.LENGTH_LONG).show();
                }
                show_mainframe();
            } else {
                // Retrying from here always restarts the whole sync at public ids, even if the
                // screen was opened without fromMenu.
                show_error("تلاش دوباره", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isOnline(getApplicationContext())) {
                            show_loading();
                            new FetchActiveIdsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    }
                });
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadMessages((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }
    }

    /**
     * Binds each row of messages to a card from b_message, reusing views through a ViewHolder
     * stored in the row's tag.
     */
    private class MessagesAdapter extends BaseAdapter {
        Context context = getApplicationContext();
        private LayoutInflater inflater;
        /**
         * Highest position bound so far, starting at -1 so the first row counts as new; it decides
         * whether a row slides in.
         */
        private int lastPosition = -1;

        MessagesAdapter() {
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reads the shared list on every call, so it relies on the list being loaded before the
         * adapter is set.
         */
        public int getCount() {
            return messages.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Each bind resets every view state that varies by message, such as click listeners,
         * auto-link mode and visibility, because a recycled view keeps the previous row's
         * settings.
         */
        public View getView(int position, View convertView, ViewGroup parentView) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.b_message, parentView, false);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.messages_title);
                holder.content = convertView.findViewById(R.id.messages_content);
                holder.date = convertView.findViewById(R.id.messages_date);
                holder.card = convertView.findViewById(R.id.card_view);
                holder.image = convertView.findViewById(R.id.messages_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are read by position from the shared list.
            HashMap<String, String> message = (HashMap) messages.get(position);
            holder.title.setText((CharSequence) message.get("message_title"));

            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            // May be null, which removes any click action left on the recycled card.
            final View.OnClickListener onClick = getOnClick(message);
            holder.card.setOnClickListener(onClick);
            // Three text modes: HTML is parsed and gets no click action, auto-link text keeps its
            // links tappable with the card action removed from the text, and plain text forwards
            // taps to the card action.
            if (!message.get("message_is_html").equals("1")) {
                if (message.get("message_has_auto_link").equals("1")) {
                    holder.content.setOnClickListener(null);
                    holder.content.setSource(message.get("message_title"), "message");
                    holder.content.setIsAutoLinkEnabled(true);
                } else {
                    holder.content.setIsAutoLinkEnabled(false);
                    holder.content.setOnClickListener(onClick);
                }
                holder.content.setText((CharSequence) message.get("message_text"));

            } else {
                holder.content.setOnClickListener(null);
                holder.content.setIsAutoLinkEnabled(false);
                holder.content.setText(Html.fromHtml((String) message.get("message_text")));
            }

            String date = Helper.stringToDate(message.get("message_date"));
            // The date row is hidden when Helper.stringToDate yields null.
            if (date == null) {
                holder.date.setVisibility(View.GONE);
            } else {
                holder.date.setText(date);
                holder.date.setVisibility(View.VISIBLE);
            }

            // Either "0" or an empty string means no image; any other value is passed to
            // ImageLoader with the blank drawable as placeholder.
            if (message.get("message_image").equals("0") || message.get("message_image").equals("")) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                ImageLoader.LoadImage(Ac_Messages.this, holder.image, message.get("message_image"), R.drawable.blank, false);
            }

            // Only rows met while scrolling down animate; scrolling from row 4 to 5 slides row 5
            // in, while going back to 3 does not.
            if (position > lastPosition) {
                if (!fromMenu) {  //there for scrolling down animation (motion effect)
                    // Slides the row up from one own height below its place to its final spot over
                    // 700 ms.
                    TranslateAnimation anim = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, +1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    anim.setDuration(700);
                    convertView.startAnimation(anim);
                }
            }
            // Set after every bind, so after scrolling back up the next downward rows animate
            // again.
            lastPosition = position;
            return convertView;
        }

        /**
         * Caches the row's child views found once at inflation so later binds skip findViewById.
         */
        class ViewHolder {
            public AutoLinkTextViewDefaultDisabled content;
            public TextView title;
            View card;
            TextView date;
            ImageView image;
        }

    }
}
