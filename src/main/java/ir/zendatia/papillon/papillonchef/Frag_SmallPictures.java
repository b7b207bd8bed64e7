/*
 * Shows a grid of picture posts fetched as JSON, one page at a time, and appends the next page
 * when the user scrolls to the end. The factory methods store type, URL and search flag as
 * arguments, and onCreate reads them. onCreateView inflates the layout, and onActivityCreated then
 * builds the grid, its optional full-width ad rows and the scroll listener before starting the
 * first load. Each load is a PictureLoadTask that builds its URL from the last loaded item and
 * parses the response off the main thread. It then appends the results and updates the loading,
 * error and retry views on the main thread. The fields loadingMore, canRequestMore and
 * picturesNextUrl are shared by the scroll listener and the tasks, and together they decide
 * whether another page may be requested.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.zendatia.papillon.papillonchef.util.RtlGridLayoutManager;
import ir.tapsell.plus.MediaPostUtils;
import ir.tapsell.plus.MediaPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be created through newInstance, because onCreate reads its arguments without a null check.
 */
public class Frag_SmallPictures extends Fragment {
    int FRAGMENT_TYPE;
    String FRAGMENT_URL;

    boolean isSearch;

    View myView;

    Context ctx;

    /**
     * Fills ctx from the hosting activity on first use, so later calls reuse that reference; the
     * result is null while the fragment is detached.
     */
    private Context getCtx() {
        if (ctx == null)
            ctx = getActivity();

        return ctx;
    }

    // Trying to do the paging :

    RecyclerView recyclerView;
    SearchPictureAdapter adapter;
    TextView tv_loading_more;
    /**
     * Backing list handed to the adapter, so appending here and then notifying the adapter is what
     * makes new rows appear.
     */
    ArrayList<MediaPost> pictures;

    /**
     * Set only by the scroll listener and cleared at the end of every showResult, so at most one
     * page request started by scrolling is in flight.
     */
    boolean loadingMore = false;
    /**
     * Cleared when a response lacks next_url, returns a non-200 code, or fails the opag page-size
     * rule; once false, scrolling starts no further loads.
     */
    boolean canRequestMore = true;

    /**
     * Stays null until a response carries next_url, so the scroll listener cannot request a second
     * page before the first one succeeds.
     */
    String picturesNextUrl = null;

    /**
     * Same as the three-argument factory with isSearch false, so search-page ad settings are never
     * read for fragments built this way.
     */
    public static Frag_SmallPictures newInstance(int type , String url) {
        Frag_SmallPictures newfrag = new Frag_SmallPictures();
        Bundle args = new Bundle();
        args.putInt("FRAG_TYPE", type);
        args.putString("FRAG_URL", url);
        args.putBoolean("isSearch" , false);
        newfrag.setArguments(args);
        return newfrag;
    }

    public static Frag_SmallPictures newInstance(int type , String url , boolean isSearch)
    {
        Frag_SmallPictures newfrag = new Frag_SmallPictures();
        Bundle args = new Bundle();
        args.putInt("FRAG_TYPE", type);
        args.putString("FRAG_URL", url);
        args.putBoolean("isSearch" , isSearch);
        newfrag.setArguments(args);
        return newfrag;
    }

    /**
     * Resets the loading panel to its progress state and starts a first load; the login-required
     * click handlers call it once a session exists, and any exception, such as a missing view, is
     * swallowed.
     */
    public void imIn()
    {
        try {
            myView.findViewById(R.id.ll_loading).setOnClickListener(null);
            myView.findViewById(R.id.retry).setVisibility(View.GONE);
            myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
            myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
            // Runs on the thread pool rather than the default serial executor, so this task does
            // not wait behind other AsyncTasks in the app.
            new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }catch (Exception ignored)
        {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        myView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        tv_loading_more = myView.findViewById(R.id.tv_loading_more);
        recyclerView = myView.findViewById(R.id.recyclerview_pictures);

        SwipeRefreshLayout swipeRefreshLayout = myView.findViewById(R.id.swipe_container);
        // Pull-to-refresh is turned off; reloading happens only through the tap-to-retry handlers
        // and scroll paging.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);

        pictures = new ArrayList<>();

        recyclerView.setHasFixedSize(true);

        // Ad positions below are multiplied by this count, so ad settings are given in grid rows,
        // not items.
        int columnCount = getResources().getInteger(R.integer.col_num_search);

        final RtlGridLayoutManager manager = new RtlGridLayoutManager(getActivity(), columnCount);
        int firstAdPosition, adGapItems;

        // Ad settings are read only on search pages hosted by MP; every other case gets the
        // disabled sentinel of -columnCount.
        if (getActivity() instanceof MP && isSearch) {
            firstAdPosition = AdManager.getAdType(ctx, "ad_state_banner_search_page_pictures_first_ad_position") * columnCount;
            adGapItems = AdManager.getAdType(ctx, "ad_state_banner_search_page_pictures_items_between_ads") * columnCount;
        } else {
            firstAdPosition = -1 * columnCount;
            adGapItems = 6 * columnCount;
        }
        // Ads are disabled when the first position equals -columnCount, which happens in the else
        // branch and when the setting read returns -1; no span lookup is installed then, so every
        // item takes one column.
        if (firstAdPosition != -1 * columnCount) {
            final int firstAd = firstAdPosition;
            final int adGap = adGapItems;
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example with 3 columns, first ad row 2 and 4 rows between ads: firstAd is 6
                    // and adGap is 12, so positions 6, 19 and 32 span the full width, because (19
                    // - 6) % 13 == 0. Every other position takes one column.
                    if (firstAd != -1 * columnCount)
                        if (position == firstAd) {
                            return columnCount;
                        } else if (position > firstAd && (position - firstAd) % (adGap + 1) == 0)
                            return columnCount;
                    return 1;
                }
            });
        }
        recyclerView.setLayoutManager(manager);

        adapter = new SearchPictureAdapter(getActivity(), this, pictures, isSearch);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Requests the next page when the last adapter position is on screen.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();

                // All of these must hold: the end is visible, a next URL is known, paging has not
                // been stopped, and the list is not empty. The empty-list check keeps an empty
                // first page from triggering repeated loads.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && (picturesNextUrl != null) && canRequestMore && totalItemCount != 0) {
                    if (!loadingMore)
                        if (NetworkUtils.isOnline(getCtx())) {
                            // Set before the task starts so that further scroll events during the
                            // request see it and do nothing.
                            loadingMore = true;
                            tv_loading_more.setVisibility(View.VISIBLE);
                            new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                }
            }
        });

        // Only types 210 and 211 start a load; any other type leaves the progress view showing
        // with no request.
        if (NetworkUtils.isOnline(ctx)) {
            switch (FRAGMENT_TYPE) {
                case 210:
                    new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    break;
                // Type 211 needs a logged-in session; without one, the panel shows an error and
                // becomes tappable.
                case 211:
                    if (UserSession.isLoggedIn(ctx)) {
                        new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else {
                        try {
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            TextView tv_error = myView.findViewById(R.id.tv_error);
                            tv_error.setText("لطفا وارد حساب کاربری خود شوید.");
                            tv_error.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping rechecks the session: if the user has since logged
                                    // in, the load starts through imIn; otherwise the
                                    // login/register dialog opens.
                                    if (UserSession.isLoggedIn(ctx))
                                        imIn();
                                    else {
                                        Dialog dialog = new D_LR(getActivity(), "برای مشاهده این صفحه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                                        // The dialog is shown only if it has a window, after its
                                        // background is made transparent.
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
            // Offline at startup: shows an error and a retry control, and the tap handler below
            // repeats the whole type check once connectivity returns.
            try {
                myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                TextView tv_error = myView.findViewById(R.id.tv_error);
                tv_error.setText("ارتباط با اینترنت برقرار نیست.");
                tv_error.setVisibility(View.VISIBLE);
                myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The connectivity check runs again on every tap, so repeated taps while
                        // offline only redraw the same error state.
                        if (NetworkUtils.isOnline(ctx)) {
                            myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.GONE);
                            myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                            switch (FRAGMENT_TYPE) {
                                case 210:
                                    new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                    break;
                                case 211:
                                    if (UserSession.isLoggedIn(ctx)) {
                                        new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                    } else {
                                        try {
                                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                                            TextView tv_error = myView.findViewById(R.id.tv_error);
                                            tv_error.setText("لطفا وارد حساب کاربری خود شوید.");
                                            tv_error.setVisibility(View.VISIBLE);
                                            myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (UserSession.isLoggedIn(ctx))
                                                        imIn();
                                                    else {
                                                        Dialog dialog = new D_LR(getActivity(), "برای مشاهده این صفحه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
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
                            // This tv_error is the outer local captured by the listener, the same
                            // view that was looked up when the handler was installed.
                            tv_error.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            tv_error.setText("ارتباط با اینترنت برقرار نیست.");
                        }
                    }
                });
            } catch (Exception e) {
                Logger.logSilently(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails with a NullPointerException if the fragment was built without arguments, which is
        // why the factories always set them.
        FRAGMENT_TYPE = getArguments().getInt("FRAG_TYPE");
        FRAGMENT_URL = getArguments().getString("FRAG_URL");
        isSearch = getArguments().getBoolean("isSearch");
        // ctx is set here, so the direct uses of ctx in onActivityCreated rely on onCreate having
        // run while attached.
        ctx = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in myView because onActivityCreated and the load tasks look up
        // all their child views through it.
        myView = inflater.inflate(R.layout.frag_pictures, container, false);
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Rebinds every visible row each time the fragment resumes; any exception from the
            // adapter is ignored.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Raw AsyncTask: doInBackground fetches and parses one page, and onPostExecute applies it to
     * the list and views.
     */
    @SuppressLint("StaticFieldLeak")
    private class PictureLoadTask extends AsyncTask {
        /**
         * Starts true and is set false by any parse failure, non-200 code or exception; showResult
         * branches on it.
         */
        boolean success = true;
        JSONArray pictureArray;
        ArrayList pendingPictures;
        String lastId, lastAd;

        /**
         * Captures the paging cursor when the task is built, before it runs, so it reflects the
         * list as it stands at that moment.
         */
        PictureLoadTask() {
            super();
            lastId = "0";
            lastAd = "0";

            // With an empty list both cursor values stay "0"; otherwise they come from the a and c
            // fields of the last loaded post.
            if (pictures != null && !pictures.isEmpty()) {
                MediaPost lastPicture = pictures.get(pictures.size() - 1);
                lastId = lastPicture.a;
                lastAd = lastPicture.c;
            }
        }

        /**
         * Runs on a worker thread and writes canRequestMore and picturesNextUrl, which the scroll
         * listener reads on the main thread.
         */
        protected String fetchPictures(String... urls) {
            try {
                String url;
                // The first page uses the fragment URL with @offset set to 0. Later pages use the
                // server-given next URL with @lid and @lad replaced by the cursor values.
                if(pictures.isEmpty())
                    url = FRAGMENT_URL.replace("@offset" , "0");
                else
                    url = picturesNextUrl.replace("@lid",lastId).replace("@lad",lastAd);

                JSONObject resultObj = HttpHelper.getJson(url, null, ctx);
                // Any code other than 200 counts as failure and stops further paging; an exception
                // instead leaves canRequestMore as it was.
                if (resultObj.getInt("code") == 200) {
                    pictureArray = resultObj.getJSONArray("pictures");

                    ArrayList<MediaPost> processedFullMedia = new ArrayList<>();
                    // pendingPictures is set only when parsing succeeds, so showResult reads it
                    // only on the success path.
                    if (MediaPostUtils.parseFullMediaList(getActivity(), pictureArray, processedFullMedia))
                        this.pendingPictures = processedFullMedia;
                    else
                        success = false;

                    if(resultObj.has("next_url"))
                    {
                        canRequestMore = true;
                        picturesNextUrl = resultObj.getString("next_url");
                    }else
                    {
                        canRequestMore = false;
                        picturesNextUrl = null;
                    }
                    // When opag is 1, this rule overrides the next_url result: more pages are
                    // allowed only if this page is non-empty and its size is a multiple of 10. For
                    // example, 20 items allow more, while 7 or 0 stop paging.
                    if(resultObj.has("opag"))
                        if(resultObj.getInt("opag") == 1)
                        {
                            if(pictureArray.length() % 10 == 0 && pictureArray.length() != 0)
                                canRequestMore = true;
                            else
                                canRequestMore = false;
                        }
                } else {
                    success = false;
                    canRequestMore = false;
                }

            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }
            // Always returns null; the data goes back through the task's fields instead.
            return null;
        }

        /**
         * Runs on the main thread after the fetch.
         */
        protected void showResult(String toRemove) {
            try {
                // Decided before appending, so it marks whether this was the first load.
                boolean firstTimeReceived = false;
                if(pictures.isEmpty())
                    firstTimeReceived = true;
                if (success) {

                    // Despite its name, this holds the number of new items and is passed as the
                    // count to notifyItemRangeInserted.
                    int positionStart = pendingPictures.size();
                    // The insertion start is taken from the adapter's count before the append, not
                    // from the list size.
                    int previousSize = adapter != null ? adapter.getItemCount() : 0;
                    pictures.addAll(pendingPictures);
                    // NOTE: First load tap to retry is done here, not in other(scroll) load processes.
                    if(firstTimeReceived)
                    {
                        // A successful first load hides the whole loading panel. An empty first
                        // page shows a message with no retry: the tap listener is removed and the
                        // retry view hidden.
                        if (pictures.size() > 0) {
                            myView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
                        } else {
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.GONE);
                            TextView tv_error = myView.findViewById(R.id.tv_error);
                            tv_error.setText("عکسی موجود نیست.");
                            tv_error.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                        }
                    }

                    if (adapter != null)
                        adapter.notifyItemRangeInserted(previousSize,
                                positionStart);
                    tv_loading_more.setVisibility(View.GONE);
                } else {
                    // Only a failed first load offers tap-to-retry. A failed later page only
                    // hides the loading-more text and resets loadingMore.
                    tv_loading_more.setVisibility(View.GONE);
                    if(firstTimeReceived) {
                        try {
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            TextView tv_error = myView.findViewById(R.id.tv_error);
                            tv_error.setText("تلاش دوباره");
                            tv_error.setVisibility(View.VISIBLE);
                            // The retry tap first removes its own listener so repeated taps start
                            // only one task, then shows progress and starts a fresh first-page
                            // load.
                            myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                                    myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
                                    myView.findViewById(R.id.retry).setVisibility(View.GONE);
                                    myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                                    new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                }
                            });
                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logSilently(e);
            }
            // Reached even after an exception inside the try, so a failed page never blocks later
            // scroll-triggered loads.
            loadingMore = false;
        }

        @Override
        protected Object doInBackground(Object[] urls) {
            // The varargs array is passed through; fetchPictures builds its URL from fields and
            // does not read it.
            return fetchPictures((String[]) urls);
        }

        @Override
        protected void onPostExecute(Object s) {
            // The result is always null here, and showResult does not use it.
            showResult((String) s);
        }
    }

}
