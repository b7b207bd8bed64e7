/*
 * Shows the user's notifications in a paged list that loads more pages on scroll and can be
 * refreshed by swiping. Every page is fetched by NotifsFetchTask, which picks its URL, parses the
 * response into a temporary list and updates the paging state off the main thread. Its
 * onPostExecute then appends the items to the shared notifs list and switches the loading overlay
 * between spinner, message and content. The fields nextUrl, canRequestMore and isFetching are
 * shared by the scroll listener, the swipe refresh and the task, and they decide whether another
 * request may start.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.tapsell.plus.Permissions;
import ir.zendatia.papillon.papillonchef.dialogs.D_ClearNotifs;
import ir.tapsell.plus.NotificationItem;
import ir.tapsell.plus.NotificationParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_Notifications extends AppCompatActivity
{
    /**
     * Backing list passed to the adapter; items are only appended by onPostExecute or cleared by
     * refreshNotifs, and whether it is empty decides which URL the next fetch uses.
     */
    ArrayList<NotificationItem> notifs;
    NotificationAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * URL of the next page taken from the last response's next_url; null means the scroll listener
     * never asks for another page.
     */
    String nextUrl  = null;
    boolean canRequestMore = true;
    /**
     * Guards against parallel fetches: set when a task is built and cleared at the end of its
     * onPostExecute.
     */
    boolean isFetching = false;
    RecyclerView recyclerView;

    private void deleteNotifs()
    {
        Dialog dialog = new D_ClearNotifs(this);
        // The dialog is shown only when it has a window, because the transparent background has to
        // be set on that window first.
        if(dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    private void initSwipeRefreshLayout()
    {
        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setRefreshing(false);
        swipeLayout.setOnRefreshListener(this::refreshNotifs);
        swipeLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.red, R.color.yellow);
    }

    private void interstitialAd()
    {
        Handler handler = new Handler();
        handler.postDelayed(() -> AdManager.maybeShowInterstitial(this, "ad_state_interstitial_notifications"), 500);
    }

    private void refreshNotifs()
    {
        // When offline or while a fetch is running, no request is made and the swipe spinner is
        // stopped 1.5 s later so it does not spin forever.
        if(!NetworkUtils.isOnline(getApplicationContext()) || isFetching)
            new Handler().postDelayed(() -> swipeLayout.setRefreshing(false), 1500);
        else
        {
            // Resets the paging state and empties the list, so the new task sees an empty list and
            // loads the first page again.
            canRequestMore = true;
            nextUrl = null;
            notifs.clear();
            adapter.notifyDataSetChanged();
            new NotifsFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class NotifsFetchTask extends AsyncTask
    {
        ArrayList fetchedNotifs;
        boolean success = true;
        String errorMessage;

        NotifsFetchTask()
        {
            isFetching = true;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected String doInBackground(Object[] params)
        {
            // An empty list means a first load, retry or refresh, so the fixed first-page URL is
            // used; otherwise the nextUrl stored by the previous response is used.
            String json = (notifs.isEmpty() ? "https://api.cookbook.example/v1/notifications" : nextUrl);

            try
            {
                JSONObject js = HttpHelper.getJson(json, null, getApplicationContext());
                switch (js.getInt("code"))
                {
                    case 200:
                        JSONArray jA = js.getJSONArray("notifications");
                        fetchedNotifs = new ArrayList();
                        // Items go into a separate list here and are added to notifs only in
                        // onPostExecute on the main thread; a parse failure makes the whole result
                        // count as failed.
                        if (!NotificationParser.parseNotifications(jA, fetchedNotifs))
                            success = false;

                        if (js.has("next_url"))
                        {
                            canRequestMore = true;
                            nextUrl = js.getString("next_url");
                        }
                        else
                        {
                            canRequestMore = false;
                            nextUrl = null;
                        }

                        // When opag is 1, the page size decides instead: 10 or 20 items allow
                        // another request, while 7 or 0 end paging, even if next_url was present.
                        if(js.has("opag") && js.getInt("opag") == 1)
                            canRequestMore = (jA.length() % 10 == 0) && jA.length() != 0;

                        break;

                    // Any code other than 200 ends paging; a response without message throws, and
                    // the catch below still marks the task as failed.
                    default:
                        success = false;
                        errorMessage = js.getString("message");
                        canRequestMore = false;
                        break;
                }
            }
            catch (Exception e)
            {
                Logger.logSilently(e);
                success = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            try
            {
                // Must be read before addAll, since it decides whether this was a first page that
                // controls the overlay.
                boolean wasEmpty = notifs.isEmpty();
                findViewById(R.id.tv_loading_more).setVisibility(View.GONE);

                if (success)
                {
                    int size = fetchedNotifs.size();
                    int curSize = (adapter != null ? adapter.getItemCount() : 0);
                    notifs.addAll(fetchedNotifs);
                    if (wasEmpty)
                    {
                        // A first page with no items leaves the overlay visible with a message, no
                        // spinner, no retry button and no click action.
                        if (!notifs.isEmpty())
                            show_mainframe();
                        else
                        {
                            findViewById(R.id.newpbar).setVisibility(View.GONE);
                            findViewById(R.id.retry).setVisibility(View.GONE);
                            TextView tv = findViewById(R.id.tv_error);
                            tv.setText("اعلانی موجود نیست.");
                            tv.setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_loading).setOnClickListener(null);
                        }
                    }

                    if (adapter != null)
                        adapter.notifyItemRangeInserted(curSize, size);
                }
                else if (wasEmpty)
                    show_error("تلاش دوباره", this::retry);
            }
            catch (Exception e)
            {
                Logger.recordException(e);
            }
            // Runs outside the try so that the spinner and the isFetching flag are reset even when
            // the UI update throws.
            if(swipeLayout.isRefreshing())
                swipeLayout.setRefreshing(false);
            isFetching = false;
        }

        /**
         * The list is still empty when retry is offered, so the new task again requests the first
         * page.
         */
        private void retry(View v)
        {
            show_loading();

            new NotifsFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void show_error(String error, View.OnClickListener cl)
    {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView tv = findViewById(R.id.tv_error);
        tv.setText(error);
        tv.setVisibility(View.VISIBLE);
        // The whole overlay becomes the retry target, not only the retry view.
        findViewById(R.id.ll_loading).setOnClickListener(cl);
    }

    private void show_loading()
    {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_error).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.GONE);
        // Removing the click listener means taps during loading cannot start a second request.
        findViewById(R.id.ll_loading).setOnClickListener(null);
    }

    private void show_mainframe()
    {
        findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.a_notifications);

        show_loading();

        TextView title = findViewById(R.id.tv_title);
        title.setText("اعلان ها");

        recyclerView = findViewById(R.id.recyclerview_notifications);
        notifs = new ArrayList();
        adapter = new NotificationAdapter(this, notifs);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Loads the next page once the last row is on screen: for example, first visible 4 plus 6
        // visible children reaches a total of 10.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    // totalItemCount != 0 keeps scroll events on an empty list from paging; the
                    // first load is started elsewhere.
                    if (nextUrl != null  && canRequestMore && totalItemCount != 0 && !isFetching && NetworkUtils.isOnline(getApplicationContext())) {
                        // Set before the task starts so that scroll events arriving in the
                        // meantime cannot start a second task.
                        isFetching = true;
                        new NotifsFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        findViewById(R.id.tv_loading_more).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        initSwipeRefreshLayout();

        if (NetworkUtils.isOnline(getApplicationContext()))
            new NotifsFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            show_error("ارتباط با اینترنت برقرار نیست.", v -> {
                if (NetworkUtils.isOnline(getApplicationContext()))
                {
                    show_loading();
                    new NotifsFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

        findViewById(R.id.rel_acbar_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.rel_acbar_sweep).setOnClickListener(v -> deleteNotifs());

        AdManager.loadBannerAd(this, "ad_state_banner_notifications");
        interstitialAd();

        Permissions.requestNotificationPermission(this, false);
    }

    /**
     * Called from outside after notifications are cleared, so the spinner is turned on by hand;
     * refreshNotifs turns it off again if it cannot fetch.
     */
    public void refreshFromRemoveNotificationDialog()
    {
        swipeLayout.setRefreshing(true);
        refreshNotifs();
    }
}
