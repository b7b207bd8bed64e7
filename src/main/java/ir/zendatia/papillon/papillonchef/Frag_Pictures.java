/*
 * Shows a paged, pull-to-refresh list of picture posts loaded as JSON from a URL passed in the
 * fragment arguments. The newInstance factories pack the type, the URL and an optional feed flag;
 * onCreate reads them back, and onActivityCreated builds the RecyclerView, the swipe layout and
 * the loading or error screen, then starts the first FetchPicturesTask when online.
 * FetchPicturesTask appends later pages when scrolling reaches the end, while RefreshPicturesTask
 * reloads the first page on a pull and either replaces the list or updates the posts in place. The
 * listeners and both tasks coordinate through the shared flags loadingMore, canRequestMore,
 * isRefreshingPosts and isRefreshingFeed, and through picturesNextUrl.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionMenu;

import ir.tapsell.plus.LoginRequiredListener;
import ir.tapsell.plus.MediaPostUtils;
import ir.tapsell.plus.MediaPost;
import ir.tapsell.plus.LikeHelper;
import ir.tapsell.plus.FeedRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Frag_Pictures extends Fragment {

    /**
     * When true, the adapter is built in feed mode, a pull also runs refreshFeed, the swipe
     * spinner is stopped by the feed path, and result code 301 is handled.
     */
    boolean showFeed;
    /**
     * Read from the FRAG_TYPE argument. Only 200 (fetch at once) and 201 (fetch only for a
     * logged-in user) start any loading; other values leave the loading screen as it is.
     */
    int FRAGMENT_TYPE;
    /**
     * Backing list shown by the adapter. Fetches append to it, and a refresh may swap it for a new
     * list that is also assigned to adapter.items, so later appends still reach the adapter.
     */
    ArrayList<MediaPost> pictures;
    String FRAGMENT_URL;
    /**
     * Set by every FetchPicturesTask constructor and cleared in its onPostExecute, so at most one
     * scroll-triggered page load starts at a time and refreshPosts stays out while a fetch runs.
     */
    boolean loadingMore = false;
    View myView;
    RecyclerView recyclerView;
    PictureFeedAdapter adapter;
    TextView tv_loading_more;
    /**
     * Whether the server has reported another page; set from next_url and, when opag is 1, from
     * the page size.
     */
    boolean canRequestMore = true;
    /**
     * Guards the feed part of a pull so a second swipe does not restart it; cleared by the feed
     * listener or a 1500 ms timer.
     */
    private boolean isRefreshingFeed = true;
    /**
     * True while a RefreshPicturesTask runs; it blocks both a second refresh and scroll paging,
     * which would otherwise append to a list about to be replaced.
     */
    private boolean isRefreshingPosts = true;
    private SwipeRefreshLayout swipeLayout;
    String picturesNextUrl = null;

    /**
     * Builds the fragment without SHOW_FEED, so onCreate reads showFeed as false.
     */
    public static Frag_Pictures newInstance(int type, String url) {
        Frag_Pictures fragment = new Frag_Pictures();
        Bundle args = new Bundle();
        args.putInt("FRAG_TYPE", type);
        args.putString("FRAG_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    public static Frag_Pictures newInstance(int type, String url, boolean showFeed) {
        Frag_Pictures fragment = new Frag_Pictures();
        Bundle args = new Bundle();
        args.putInt("FRAG_TYPE", type);
        args.putString("FRAG_URL", url);
        args.putBoolean("SHOW_FEED", showFeed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Throttles feed reloads using the last success time in "lastTime_checked" and a delay from
     * "UI_Properties" (5000 ms by default). Example: last check at 10,000 ms and delay 5000 ms, so
     * a pull at 12,000 ms only waits 1500 ms and stops the spinner, while one at 16,000 ms
     * installs a listener on the adapter.
     */
    private void refreshFeed() {
        try {
            if (!NetworkUtils.ensureConnected(requireContext())) {
                return;
            }

            isRefreshingFeed = true;

            final SharedPreferences timeChecked = requireContext().getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE);
            long lastTimeCheckedStory = timeChecked.getLong("ltime_story_feed_ms", 0);

            SharedPreferences mshared = requireContext().getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
            int storyRefreshDelayTime = mshared.getInt("s_fri", 5000);

            final Calendar calendar = Calendar.getInstance();
            long timeNow = calendar.getTimeInMillis();

            // Within the delay window no listener is installed, which keeps rapid pulls from
            // reloading the feed each time.
            if (timeNow > lastTimeCheckedStory + storyRefreshDelayTime) {
                // The adapter calls a() when its feed finishes; only then is the new check time
                // saved, so a failed feed load leaves the old time and the next pull retries.
                adapter.setFeedListener(new FeedRefreshListener() {
                    @Override
                    public void a() {
                        SharedPreferences.Editor editor = timeChecked.edit();
                        editor.putLong("ltime_story_feed_ms", calendar.getTimeInMillis());
                        editor.apply();

                        isRefreshingFeed = false;
                        swipeLayout.setRefreshing(false);
                    }
                });
            } else {
                // A short delay keeps the spinner visible briefly even though nothing was
                // reloaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefreshingFeed = false;
                        swipeLayout.setRefreshing(false);
                    }
                }, 1500);

            }

        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Starts a first-page reload unless offline or a page fetch is running. In feed mode the
     * spinner is left for the feed path to stop; otherwise it is stopped on each early return.
     */
    private void refreshPosts() {
        try {
            if (!NetworkUtils.isOnline(requireContext())) {
                if (!showFeed) {
                    swipeLayout.setRefreshing(false);
                }
                return;
            }

            if (loadingMore) {
                if (!showFeed) {
                    swipeLayout.setRefreshing(false);
                }
                return;
            }

            isRefreshingPosts = true;
            // Runs on the thread pool so it does not queue behind other AsyncTasks on the default
            // serial executor.
            new RefreshPicturesTask().
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Called once the user has logged in (directly or from the login dialog callback): clears the
     * retry screen, shows the progress bar and starts the first fetch. Any exception here is
     * swallowed.
     */
    public void imIn() {
        try {
            // Removing the click listener keeps a second tap from starting another fetch while
            // this one runs.
            myView.findViewById(R.id.ll_loading).setOnClickListener(null);
            myView.findViewById(R.id.retry).setVisibility(View.GONE);
            myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
            myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
            new FetchPicturesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: both factories always set them, and a fragment created without
        // them fails here.
        FRAGMENT_TYPE = getArguments().getInt("FRAG_TYPE");
        FRAGMENT_URL = getArguments().getString("FRAG_URL");

        try {
            // Bundle.getBoolean returns false when the key is absent, which is the case for the
            // two-argument factory.
            showFeed = getArguments().getBoolean("SHOW_FEED");
        } catch (Exception e) {
            showFeed = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is kept in myView, which every later lookup and both tasks use; it is
        // not attached here because the container adds it.
        myView = inflater.inflate(R.layout.frag_pictures, container, false);

        return myView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading panel starts visible and is hidden by the first successful non-empty fetch.
        myView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        try {
            // correct padding top
            if (requireActivity() instanceof Ac_UP) {
                LinearLayout ll_loading = myView.findViewById(R.id.ll_loading);
                ll_loading.setPadding(0, AppUtils.dpToPx(10, requireContext()), 0, 0);
                ll_loading.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        tv_loading_more = myView.findViewById(R.id.tv_loading_more);
        recyclerView = myView.findViewById(R.id.recyclerview_pictures);
        pictures = new ArrayList<>();
        // The adapter receives the same list object that fetches append to, so appends followed by
        // notifyItemRangeInserted stay in step with it.
        adapter = new PictureFeedAdapter(getActivity(), this, pictures, showFeed);
        // Stable ids let the RecyclerView keep item views across notifyDataSetChanged calls, which
        // onResume and the refresh task issue.
        adapter.setHasStableIds(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                try {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // totalItemCount != 0 keeps this from firing on an empty list before the
                        // first fetch has filled it.
                        if (picturesNextUrl != null && canRequestMore && totalItemCount != 0 && !isRefreshingPosts) {
                            if (!loadingMore) {
                                if (getContext() != null && NetworkUtils.isOnline(getContext())) {
                                    // Setting loadingMore here as well as in the task constructor
                                    // blocks further scroll events until the page arrives.
                                    loadingMore = true;
                                    tv_loading_more.setVisibility(View.VISIBLE);
                                    new FetchPicturesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.logSilently(ex);
                }

                try {
                    // Only in the MP activity, a fast scroll up (dy below -50) reveals the
                    // floating menu and a fast scroll down (dy above 50) hides it; smaller
                    // movements leave it as it is.
                    if (getActivity() instanceof MP) {
                        FloatingActionMenu fab = getActivity().findViewById(R.id.floating_action_button);
                        if (dy < -50) {
                            if (fab.getVisibility() != View.VISIBLE) {
                                fab.showMenu(true);
                            }
                        } else if (dy > 50) {
                            if (fab.getVisibility() == View.VISIBLE) {
                                fab.hideMenu(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
        });

        swipeLayout = myView.findViewById(R.id.swipe_container);

        swipeLayout.setColorSchemeResources(R.color.blue,
                R.color.green, R.color.red, R.color.yellow);

        swipeLayout.setEnabled(true);

        // Both flags start true so no paging or refresh can start before the views exist; they are
        // released here once the swipe layout is ready.
        isRefreshingPosts = false;
        swipeLayout.setRefreshing(false);

        // In feed mode one pull refreshes both the feed and the posts, each only if it is not
        // already running; otherwise only the posts.
        if (showFeed) {
            isRefreshingFeed = false;

            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!isRefreshingFeed) {
                        refreshFeed();
                    }

                    if (!isRefreshingPosts) {
                        refreshPosts();
                    }
                }
            });
        } else {
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!isRefreshingPosts) {
                        refreshPosts();
                    }
                }
            });
        }

        // The initial load depends on the fragment type: 200 fetches at once, 201 also needs a
        // logged-in user, and when offline a tappable error panel is shown instead.
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            // type 201 needs a logged-in user
            switch (FRAGMENT_TYPE) {
                case 200:
                    new FetchPicturesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    break;
                case 201:
                    if (getContext() != null && UserSession.isLoggedIn(getContext())) {
                        new FetchPicturesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else {
                        try {
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            final TextView error = myView.findViewById(R.id.tv_error);
                            error.setText("لطفا وارد حساب کاربری خود شوید.");
                            error.setVisibility(View.VISIBLE);
                            // Tapping the panel continues straight away if the user has logged in
                            // since, otherwise opens the login dialog whose callback calls imIn.
                            myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (getContext() != null && UserSession.isLoggedIn(getContext())) {
                                        imIn();
                                    } else {
                                        LoginRequiredListener loginCallback = new LoginRequiredListener() {
                                            @Override
                                            public void a() {
                                                imIn();
                                            }
                                        };
                                        Dialog dialog = new D_LR(getActivity(),
                                                "برای مشاهده این صفحه باید وارد حساب خود شوید.\n" +
                                                        "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.",
                                                loginCallback);
                                        // The dialog is shown only when it has a window, since the
                                        // transparent background must be set on that window first.
                                        if (dialog.getWindow() != null) {
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.show();
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                    }
                    break;
            }
        } else {
            try {
                myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                final TextView error = myView.findViewById(R.id.tv_error);
                error.setText("ارتباط با اینترنت برقرار نیست.");
                error.setVisibility(View.VISIBLE);
                // Tapping the offline panel checks the connection again; online, it runs the same
                // type 200/201 start as above, otherwise it keeps the error shown.
                myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getContext() == null) {
                            return;
                        }

                        // The progress bar is shown before the type switch, so type 201 without a
                        // login turns it back off and shows the login prompt.
                        if (NetworkUtils.isOnline(getContext())) {
                            myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.GONE);
                            myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                            switch (FRAGMENT_TYPE) {
                                case 200:
                                    new FetchPicturesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                    break;
                                case 201:
                                    if (getContext() != null && UserSession.isLoggedIn(getContext())) {
                                        new FetchPicturesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                    } else {
                                        try {
                                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                                            final TextView error = myView.findViewById(R.id.tv_error);
                                            error.setText("لطفا وارد حساب کاربری خود شوید.");
                                            error.setVisibility(View.VISIBLE);
                                            // Same tap behaviour as the login prompt above:
                                            // continue if logged in now, else show the login
                                            // dialog.
                                            myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (getContext() == null) {
                                                        return;
                                                    }

                                                    if (UserSession.isLoggedIn(getContext())) {
                                                        imIn();
                                                    } else {
                                                        LoginRequiredListener loginCallback = new LoginRequiredListener() {
                                                            @Override
                                                            public void a() {
                                                                imIn();
                                                            }
                                                        };
                                                        Dialog dialog = new D_LR(getActivity(),
                                                                "برای مشاهده این صفحه باید وارد حساب خود شوید.\n" +
                                                                        "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.",
                                                                loginCallback);
                                                        if (dialog.getWindow() != null) {
                                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                            dialog.show();
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            Logger.logSilently(e);
                                        }
                                    }
                                    break;
                            }
                        } else {
                            error.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            error.setText("ارتباط با اینترنت برقرار نیست.");
                        }
                    }
                });
            } catch (Exception e) {
                Logger.logSilently(e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        try {
            if (requestCode == 300) {
                adapter.onPictureResult(data);
            } else if (showFeed && requestCode == 301) {
                adapter.updateFeed(data);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Redraws all items on return, so changes made elsewhere while the fragment was paused show;
     * the adapter is null until onActivityCreated has run.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Fetches one page: the first page when the fragment list is empty, otherwise the next page
     * from picturesNextUrl. Parsing runs in the background, and the list, adapter and screen are
     * updated in onPostExecute on the main thread.
     */
    private class FetchPicturesTask extends AsyncTask {

        boolean success = true;
        JSONArray pictureArray;
        /**
         * Posts parsed from this page only; it shadows the fragment list, which is reached as
         * Frag_Pictures.this.pictures.
         */
        ArrayList pictures;
        /**
         * Cursor values substituted into the next-page URL; "0" is used when there is no previous
         * post.
         */
        String lastId = "0";
        String lastAd = "0";

        /**
         * Runs on the calling (main) thread, so loadingMore is already set before the background
         * work starts.
         */
        FetchPicturesTask() {
            loadingMore = true;
            if (Frag_Pictures.this.pictures != null && !Frag_Pictures.this.pictures.isEmpty()) {
                // The cursor comes from the last post shown, fields a and c.
                MediaPost td = Frag_Pictures.this.pictures.get(Frag_Pictures.this.pictures.size() - 1);
                lastId = td.a;
                lastAd = td.c;
            }
        }

        @Override
        protected String doInBackground(Object[] params) {
            try {
                JSONObject json = HttpHelper.getJson(
                        Frag_Pictures.this.pictures.isEmpty()
                                ? FRAGMENT_URL.replace("@offset", "0")
                                : picturesNextUrl.replace("@lid", lastId).replace("@lad", lastAd),
                        null, requireContext());

                // Any code other than 200 fails the page and stops further paging.
                if (json.getInt("code") == 200) {
                    pictureArray = json.getJSONArray("pictures");

                    try {
                        // LikeHelper.cacheLikes is called only inside Ac_LikedOnes. A failure there is
                        // logged and does not fail the fetch.
                        if (requireActivity() instanceof Ac_LikedOnes) {
                            LikeHelper.cacheLikes(requireContext(), pictureArray);
                        }
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }

                    pictures = new ArrayList();
                    // A false result from MediaPostUtils.parseFullMediaList marks the task as failed, so
                    // onPostExecute appends nothing from this page.
                    if (!MediaPostUtils.parseFullMediaList(getActivity(), pictureArray, pictures)) {
                        success = false;
                    }

                    // A missing next_url ends paging by setting picturesNextUrl to null.
                    if (json.has("next_url")) {
                        canRequestMore = true;
                        picturesNextUrl = json.getString("next_url");
                    } else {
                        canRequestMore = false;
                        picturesNextUrl = null;
                    }

                    // With opag set to 1, paging continues only when the page holds a nonzero
                    // multiple of 10 posts. Example: 10 keeps paging, 7 or 0 stop it.
                    if (json.has("opag") && json.getInt("opag") == 1) {
                        canRequestMore = pictureArray.length() % 10 != 0 || pictureArray.length() == 0 ? false : true;
                    }

                } else {
                    success = false;
                    canRequestMore = false;
                }
            } catch (Exception ex) {
                Logger.recordException(ex);
                success = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                // Checked before the append, so firstFetch means the list was empty when this page
                // arrived.
                boolean firstFetch = Frag_Pictures.this.pictures.isEmpty();
                if (success) {
                    // Despite its name, this is the number of new posts, used as the count for
                    // notifyItemRangeInserted.
                    int start = pictures.size();
                    // The adapter count is read before the append, so the inserted range starts
                    // right after the old items. Example: 20 shown and 10 new gives an insert of
                    // 10 at position 20.
                    int previousItemCount = adapter != null ? adapter.getItemCount() : 0;
                    Frag_Pictures.this.pictures.addAll(pictures);

                    // Only the first page changes the screen: posts hide the loading panel, and an
                    // empty result shows a no-pictures message (full-size in feed mode, in the
                    // error panel otherwise).
                    if (firstFetch) {
                        if (Frag_Pictures.this.pictures.size() > 0) {
                            myView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
                        } else {
                            if (Frag_Pictures.this.showFeed) {
                                final TextView tv_no_picture = myView.findViewById(R.id.tv_under_feed_no_pic);
                                tv_no_picture.setLayoutParams(new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT
                                ));
                                tv_no_picture.setText("عکسی موجود نیست.");
                                tv_no_picture.setVisibility(View.VISIBLE);
                                myView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
                            } else {
                                myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                                myView.findViewById(R.id.retry).setVisibility(View.GONE);
                                final TextView error = myView.findViewById(R.id.tv_error);
                                error.setText("عکسی موجود نیست.");
                                error.setVisibility(View.VISIBLE);
                                myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                            }
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(previousItemCount, start);
                    }
                } else {
                    // A failed later page is dropped quietly; only a failed first page shows the
                    // retry panel.
                    if (firstFetch) {
                        try {
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            final TextView error = myView.findViewById(R.id.tv_error);
                            error.setText("تلاش دوباره");
                            error.setVisibility(View.VISIBLE);
                            // The retry tap clears its own listener first, so repeated taps start
                            // just one new fetch.
                            myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                                    error.setVisibility(View.GONE);
                                    myView.findViewById(R.id.retry).setVisibility(View.GONE);
                                    myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);

                                    new FetchPicturesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                }
                            });
                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                    }
                }

                // Runs after both outcomes, so a failed page still releases loadingMore and
                // scrolling can try again.
                tv_loading_more.setVisibility(View.GONE);
                loadingMore = false;

            } catch (Exception ex) {
                Logger.recordException(ex);
            }
        }
    }

    /**
     * Reloads the first page for pull-to-refresh. If the new posts match the shown ones position
     * by position on field c, it copies fields j and k onto the existing posts; otherwise it
     * replaces the whole list and scrolls to the top.
     */
    private class RefreshPicturesTask extends AsyncTask {

        boolean success = true;
        JSONArray pictureArray;
        ArrayList pictures;
        /**
         * Paging state from the response, written to the fragment only when the list is replaced,
         * so an in-place update keeps the current next URL.
         */
        boolean hasNext = true;
        String nextUrl = null;

        @Override
        protected String doInBackground(Object[] params) {
            try {
                JSONObject json = HttpHelper.getJson(FRAGMENT_URL.replace("@offset", "0"), null, requireContext());
                if (json.getInt("code") == 200) {
                    pictureArray = json.getJSONArray("pictures");

                    try {
                        if (getActivity() instanceof Ac_LikedOnes) {
                            LikeHelper.cacheLikes(requireContext(), pictureArray);
                        }
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }

                    pictures = new ArrayList();
                    if (!MediaPostUtils.parseFullMediaList(getActivity(), pictureArray, pictures)) {
                        success = false;
                    }

                    if (json.has("next_url")) {
                        hasNext = true;
                        nextUrl = json.getString("next_url");
                    } else {
                        hasNext = false;
                        nextUrl = null;
                    }

                    // Same opag rule as the page fetch: more pages only for a nonzero multiple of
                    // 10 posts.
                    if (json.has("opag") && json.getInt("opag") == 1) {
                        hasNext = pictureArray.length() % 10 != 0 || pictureArray.length() == 0 ? false : true;
                    }
                } else {
                    success = false;
                }
            } catch (Exception ex) {
                Logger.recordException(ex);
                success = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                // An empty or failed refresh leaves the list unchanged but still stops the spinner
                // and clears isRefreshingPosts below.
                if (success && pictures.size() > 0) {
                    if (Frag_Pictures.this.pictures != null && Frag_Pictures.this.pictures.size() > 0) {
                        boolean thezeroPictureSimilars = true;

                        // The posts count as unchanged only if every new post has an old post at
                        // the same index with an equal c value. Example: 10 new against 8 old
                        // reaches index 8 and marks the list changed.
                        for (int i = 0; i < pictures.size(); i++) {
                            if (i >= Frag_Pictures.this.pictures.size()) {
                                thezeroPictureSimilars = false;
                                break;
                            }
                            MediaPost newPic = (MediaPost) pictures.get(i);
                            String nba = newPic.c, oba = Frag_Pictures.this.pictures.get(i).c;
                            if (!nba.equals(oba)) {
                                thezeroPictureSimilars = false;
                                break;
                            }
                        }

                        // On a change, the fragment list and adapter.items become the same new
                        // list, so later page fetches append to what the adapter shows.
                        if (!thezeroPictureSimilars && adapter != null) {
                            Frag_Pictures.this.pictures = pictures;
                            Frag_Pictures.this.canRequestMore = hasNext;
                            Frag_Pictures.this.picturesNextUrl = nextUrl;
                            adapter.items = pictures;
                            adapter.notifyDataSetChanged();
                            recyclerView.smoothScrollToPosition(0);
                        } else {
                            try {
                                // An unchanged list keeps its post objects and scroll position,
                                // taking j and k from the new posts and setting b from the post's
                                // own c value.
                                for (int i = 0; i < Frag_Pictures.this.pictures.size(); i++) {
                                    MediaPost oldPic = Frag_Pictures.this.pictures.get(i);
                                    MediaPost newPic = (MediaPost) pictures.get(i);
                                    oldPic.b = Helper.stringToDate(oldPic.c);
                                    oldPic.j = newPic.j;
                                    oldPic.k = newPic.k;
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.recordException(ex);
                            }
                        }
                    } else if (adapter != null) {
                        Frag_Pictures.this.pictures = pictures;
                        adapter.items = pictures;
                        adapter.notifyDataSetChanged();
                        recyclerView.smoothScrollToPosition(0);
                        canRequestMore = hasNext;
                        picturesNextUrl = nextUrl;
                    }
                }

                // In feed mode the feed path owns the swipe spinner, so only the posts-only mode
                // stops it here.
                if (!showFeed) {
                    swipeLayout.setRefreshing(false);
                }

                isRefreshingPosts = false;

            } catch (Exception ex) {
                Logger.recordException(ex);
            }
        }
    }
}
