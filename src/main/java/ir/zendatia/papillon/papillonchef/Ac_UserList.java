/*
 * Shows a paged list of users fetched from a URL passed in the launch intent, with intent flags
 * choosing liker, story-viewer or blocked-user behaviour. onCreate reads the extras, wires the
 * RecyclerView to the shared users list through UserFollowAdapter and starts the first
 * UserListLoader. The scroll listener starts further loaders when the end of the list is visible.
 * Each loader fetches and parses JSON off the main thread, then on the main thread appends to
 * users, while nextUrl and canRequestMore carry the paging state between loads. The loading panel
 * doubles as the error panel with a retry tap.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.tapsell.plus.JsonItemParser;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.UserListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_UserList extends AppCompatActivity {
    String getUrl;
    String title;
    /**
     * URL of the next page as given by the server; null means no next page is known, which stops
     * the scroll listener from loading more.
     */
    String nextUrl = null;
    /**
     * Backing list shared with the adapter; loaders only append to it, in onPostExecute on the
     * main thread, and while it is empty every load asks for the first page.
     */
    ArrayList<UserListItem> users;
    UserFollowAdapter adapter;
    /**
     * Set by the scroll listener before starting a loader and cleared at the end of every
     * onPostExecute, so only one scroll-triggered load runs at a time.
     */
    boolean loadingMore = false;
    boolean refreshFollowing;
    boolean isLikers;
    boolean isStoryViewers;
    /**
     * Cleared when a response has no next_url, when the opag rule finds a short page, or on a
     * non-200 code; set back to true when parsing throws.
     */
    boolean canRequestMore = true;
    boolean isBlockedList;

    /**
     * Fetches one page in doInBackground and merges it in onPostExecute, with its fields carrying
     * results between the two; its users field shadows the activity's list, hence the
     * Ac_UserList.this.users qualifier.
     */
    private class UserListLoader extends AsyncTask<String, String, String> {
        String message;
        JSONArray users;
        /**
         * Items parsed from this page by JsonItemParser, appended to the activity list only if
         * succeeded is still true.
         */
        ArrayList us;
        boolean succeeded = true;
        /**
         * Guest-like count, read only for liker lists; zero means nothing about guests is shown.
         */
        int like_num_guest = 0;

        @Override
        protected String doInBackground(String... f_url) {
            try {

                // Both branches fetch and parse the same way; the story-viewer branch skips
                // like_num_guest and reads message only if the key is present.
                if (!isStoryViewers) {
                    // While no user has been added the first page is requested, so a retry after a
                    // failed first load starts at offset 0 again rather than at nextUrl.
                    JSONObject rs = HttpHelper.getJson(Ac_UserList.this.users.isEmpty() ? getUrl.replace("@offset", "0") : nextUrl, null, getApplicationContext());
                    int code = rs.getInt("code");
                    if (code == 200) {
                        users = rs.getJSONArray("users");

                        if (isLikers) {
                            like_num_guest = rs.getInt("like_num_guest");
                        }

                        us = new ArrayList();

                        try {
                            // A false return from the parser marks the page as failed, but the
                            // paging fields below are still updated from the response.
                            if (!JsonItemParser.parseItemsForActivity(Ac_UserList.this, users, us, refreshFollowing, isBlockedList)) {
                                succeeded = false;
                            }

                            if (rs.has("next_url")) {
                                canRequestMore = true;
                                nextUrl = rs.getString("next_url");
                            } else {
                                canRequestMore = false;
                                nextUrl = null;
                            }

                            // When opag is 1, page size overrides the next_url rule: 20 users
                            // gives 20 % 10 == 0 so more may be requested, while 7 or 0 users stop
                            // paging.
                            if (rs.has("opag")) {
                                if (rs.getInt("opag") == 1) {
                                    canRequestMore = users.length() % 10 == 0 && users.length() != 0;
                                }
                            }

                        } catch (Exception ex) {
                            // Paging stays on after a parse error, so a later scroll can ask for
                            // nextUrl again.
                            succeeded = false;
                            canRequestMore = true;
                            Logger.logSilently(ex);
                        }

                    } else {
                        // On a non-200 code paging stops and the server's message is kept for a
                        // toast; if message is absent, getString throws and the outer catch still
                        // records the failure.
                        canRequestMore = false;
                        succeeded = false;
                        this.message = rs.getString("message");
                    }
                } else {
                    JSONObject rs = HttpHelper.getJson(Ac_UserList.this.users.isEmpty() ? getUrl.replace("@offset", "0") : nextUrl, null, getApplicationContext());
                    int code = rs.getInt("code");
                    if (code == 200) {
                        users = rs.getJSONArray("users");
                        us = new ArrayList();

                        try {
                            if (!JsonItemParser.parseItemsForActivity(Ac_UserList.this, users, us, refreshFollowing, isBlockedList)) {
                                succeeded = false;
                            }

                            if (rs.has("next_url")) {
                                canRequestMore = true;
                                nextUrl = rs.getString("next_url");
                            } else {
                                canRequestMore = false;
                                nextUrl = null;
                            }

                            if (rs.has("opag")) {
                                if (rs.getInt("opag") == 1) {
                                    canRequestMore = users.length() % 10 == 0 && users.length() != 0;
                                }
                            }

                        } catch (Exception ex) {
                            succeeded = false;
                            canRequestMore = true;
                            Logger.logSilently(ex);
                        }

                    } else {
                        canRequestMore = false;
                        succeeded = false;
                        if (rs.has("message")) {
                            this.message = rs.getString("message");
                        }

                    }
                }

            } catch (Exception ex) {
                // Network or JSON errors before parsing end here; canRequestMore keeps its
                // previous value.
                Logger.logSilently(ex);
                succeeded = false;
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            try {
                // Must be read before addAll: it tells whether this result is the first page,
                // which alone drives the guest count, the empty-state text, hiding the loading
                // panel and the retry screen.
                boolean first = Ac_UserList.this.users.isEmpty();
                if (succeeded) {
                    // This is the count of new items, passed as the range length: with 20 rows
                    // shown and 10 new ones, rows 20 to 29 are announced as inserted.
                    int lastPosition = us.size();
                    int firstPosition = 0;
                    if (adapter != null)
                        firstPosition = adapter.getItemCount();

                    Ac_UserList.this.users.addAll(us);

                    if (adapter != null)
                        adapter.notifyItemRangeInserted(firstPosition, lastPosition);
                    if (first) {
                        // On an empty liker list the recycler is hidden and the count goes into
                        // the standalone text view; otherwise it goes into the view shown
                        // alongside the list.
                        if (like_num_guest != 0) {
                            if (Ac_UserList.this.users.isEmpty()) {
                                findViewById(R.id.recyclerview_userlist).setVisibility(View.GONE);

                                TextView tvgnp = findViewById(R.id.tv_like_num_guest2);
                                tvgnp.setText(NumberFormatter.format(like_num_guest) + " " + "لایک توسط کاربران مهمان ثبت شده است");
                                tvgnp.setVisibility(View.VISIBLE);
                            } else {
                                TextView tv = findViewById(R.id.tv_like_num_guest);
                                tv.setText(NumberFormatter.format(like_num_guest) + " " + "لایک توسط کاربران مهمان ثبت شده است");
                                tv.setVisibility(View.VISIBLE);
                            }

                        }

                        // An empty blocked list reuses the same standalone text view for a fixed
                        // message.
                        if (isBlockedList && Ac_UserList.this.users.isEmpty()) {
                            findViewById(R.id.recyclerview_userlist).setVisibility(View.GONE);

                            TextView tvgnp = findViewById(R.id.tv_like_num_guest2);
                            tvgnp.setText("کاربری بلاک نشده است.");
                            tvgnp.setVisibility(View.VISIBLE);
                        }

                        show_mainframe();
                    }
                } else {
                    // Only a failed first page shows the retry panel; a failed later page just
                    // hides the loading-more text, and scrolling can start another load.
                    if (first) {
                        try {
                            if (message != null)
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            show_error("تلاش دوباره", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    show_loading();
                                    // The retry loader starts while users is still empty, so it
                                    // again requests the first page.
                                    new UserListLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                        } catch (Exception ignored) {
                            Logger.logSilently(ignored);

                        }
                    }
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
            // Runs after success or failure so the scroll listener can start another load.
            loadingMore = false;
            findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
        }

    }


    /**
     * Posts a call to AdManager.maybeShowInterstitial with the key
     * ad_state_interstitial_user_list, delayed by 500 ms.
     */
    private void interstitialAd() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.maybeShowInterstitial(
                        Ac_UserList.this,
                        "ad_state_interstitial_user_list"
                );
            }
        }, 500);
    }

    /**
     * Turns the loading panel into an error panel: spinner hidden, retry shown, text set to _t and
     * the whole panel made clickable with ocl.
     */
    private void show_error(String _t, View.OnClickListener ocl) {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView fgd = findViewById(R.id.tv_error);
        fgd.setText(_t);
        fgd.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_loading).setOnClickListener(ocl);
    }

    /**
     * Returns the panel to its spinner state and removes the click listener, so taps during
     * loading do nothing.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only request code 304 with RESULT_OK hands the returned intent to
            // adapter.onProfileResult; other codes and results are ignored.
            if (requestCode == 304) {
                try {
                    if (adapter != null)
                        adapter.onProfileResult(data);
                } catch (Exception ex) {
                    Logger.recordException(ex);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_ulist);
        show_loading();
        try {
            // If getExtras() is null this throws, and the outer catch shows an error panel whose
            // tap goes back.
            title = getIntent().getExtras().getString("title");
            getUrl = getIntent().getExtras().getString("url");
            try {
                // getBoolean yields false for a missing key; the catch falls back to false as
                // well.
                refreshFollowing = getIntent().getExtras().getBoolean("refresh");
            } catch (Exception ignored) {
                refreshFollowing = false;
            }
            try {
                isLikers = getIntent().getExtras().getBoolean("islikers");
            } catch (Exception ignored2) {
                isLikers = false;
            }

            try {
                isStoryViewers = getIntent().getExtras().getBoolean("isStoryViewers");
            } catch (Exception ignored2) {
                isStoryViewers = false;
            }

            try {
                isBlockedList = getIntent().getExtras().getBoolean("blocked");
            } catch (Exception ignored2) {
                isBlockedList = false;
            }

            users = new ArrayList<UserListItem>();

            // Blocked lists use MODE_ALTERNATE rows; all other lists use MODE_FOLLOW_ME.
            int mode = isBlockedList ? UserFollowAdapter.MODE_ALTERNATE : UserFollowAdapter.MODE_FOLLOW_ME;

            RecyclerView userlist = findViewById(R.id.recyclerview_userlist);
            adapter = new UserFollowAdapter(Ac_UserList.this, null, users, mode);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            userlist.setHasFixedSize(true);
            userlist.setLayoutManager(layoutManager);
            userlist.setAdapter(adapter);
            userlist.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // True once the last item is on screen: 5 visible rows starting at position 15
                    // of 20 gives 5 + 15 >= 20.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // Requires a known next page, paging allowed, at least one row, no load in
                        // progress and a network connection.
                        if (nextUrl != null && canRequestMore && totalItemCount != 0 && !loadingMore && NetworkUtils.isOnline(getApplicationContext())) {
                            loadingMore = true;
                            findViewById(R.id.tv_loading_more).setVisibility(View.VISIBLE);
                            new UserListLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            });

            // The initial load does not set loadingMore, but the scroll listener also needs a
            // non-empty list, so it cannot start a second load before the first page arrives.
            new UserListLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            ((TextView) findViewById(R.id.tv_title)).setText(title);

            findViewById(R.id.fr_acbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } catch (Exception ex) {
            show_error("مشکلی پیش آمده است.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Runs even when setup failed and the error panel is showing.
        interstitialAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Rebinds every row each time the activity resumes.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Logger.logSilently(ex);
        }
    }

}
