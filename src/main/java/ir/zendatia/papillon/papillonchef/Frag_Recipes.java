/*
 * Shows a paged grid of recipes loaded from a server URL, with full-row ad slots at configured
 * positions, and loads further pages when the user scrolls to the end. newInstance stores the
 * arguments, and onCreate reads them back. onActivityCreated builds the grid, adapter and scroll
 * listener, then either starts the first load or shows an offline or login-required panel that
 * retries when tapped. Each RecipesTask fetches one page in the background, updates nextUrl and
 * canRequestMore, and on the UI thread appends the page to the shared recipes list and notifies
 * the adapter. loadingMore keeps a scroll-triggered request from starting while one is already
 * running.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;

import ir.zendatia.papillon.papillonchef.util.RtlGridLayoutManager;
import ir.tapsell.plus.RecipeLikes;
import ir.tapsell.plus.LoginRequiredListener;
import ir.tapsell.plus.RecipeListParser;
import ir.tapsell.plus.RecipeListItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Frag_Recipes extends Fragment {

    /**
     * Set just before a scroll-triggered request starts and cleared at the end of every
     * RecipesTask.onPostExecute, so only one scroll-triggered page request is in flight at a time.
     */
    boolean loadingMore = false;
    /**
     * Set by each page response: false after a non-200 code, when next_url is absent, or when an
     * "opag" response returns a short page.
     */
    boolean canRequestMore = true;
    String nextUrl = null;
    /**
     * Chooses the search-page ad settings instead of the main-page ones under MP, and is passed on
     * to the adapter.
     */
    boolean isSearch = false;
    int FRAGMENT_TYPE;
    /**
     * Owned by this fragment and shared with the adapter, which reads the same list instance; it
     * grows only in RecipesTask.onPostExecute.
     */
    ArrayList<RecipeListItem> recipes;
    Adapter_RecipeList adapter;
    String FRAGMENT_URL;
    View myView;

    /**
     * Resets the loading panel to its progress state and starts a new page request. Used as the
     * login callback and as the tap action once the user is logged in. Any exception is swallowed,
     * so a detached view simply loads nothing.
     */
    private void loadRecipes() {
        try {
            myView.findViewById(R.id.ll_loading).setOnClickListener(null);
            myView.findViewById(R.id.retry).setVisibility(View.GONE);
            myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
            myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
            new RecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading panel is shown first; the branches below turn it into a progress view, an
        // error view or hide it.
        myView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        try {
            // Inside Ac_UP, the loading panel gets a 10dp top inset and a different gravity; a
            // failure here is only logged and does not stop setup.
            if (getActivity() instanceof Ac_UP) {
                LinearLayout loading = myView.findViewById(R.id.ll_loading);
                loading.setPadding(0, AppUtils.dpToPx(10, requireContext()), 0, 0);
                loading.setGravity(49);
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
        recipes = new ArrayList<>();
        RecyclerView recyclerView = myView.findViewById(R.id.recyclerview_frag_recipes);
        recyclerView.setHasFixedSize(true);
        // The column count comes from resources, so it can differ by screen configuration; both ad
        // offsets below are scaled by it so that ads fall on row boundaries.
        int recommendedColumn = getResources().getInteger(R.integer.col_num);
        final RtlGridLayoutManager manager;
        manager = new RtlGridLayoutManager(getActivity(), recommendedColumn);
        int firstAdPosition, itemsBetweenAds, adInterval;
        if (getActivity() instanceof MP) {
            if (!isSearch) {
                // The stored settings are counted in rows, and multiplying by the column count
                // turns them into adapter positions. For example, 3 rows with 2 columns gives
                // position 6.
                firstAdPosition = recommendedColumn * AdManager.getAdType(getContext(), "ad_state_banner_main_page_recipes_first_ad_position");
                itemsBetweenAds = AdManager.getAdType(getContext(), "ad_state_banner_main_page_recipes_items_between_ads") * recommendedColumn;
            } else {
                firstAdPosition = recommendedColumn * AdManager.getAdType(getContext(), "ad_state_banner_search_page_recipes_first_ad_position");
                itemsBetweenAds = AdManager.getAdType(getContext(), "ad_state_banner_search_page_recipes_items_between_ads") * recommendedColumn;
            }
        } else {
            firstAdPosition = recommendedColumn * AdManager.getAdType(getContext(), "ad_state_banner_inner_page_recipes_first_ad_position");
            itemsBetweenAds = AdManager.getAdType(getContext(), "ad_state_banner_inner_page_recipes_items_between_ads") * recommendedColumn;
        }
        adInterval = itemsBetweenAds;
        // A stored first-position value of -1 makes firstAdPosition equal -recommendedColumn; in
        // that case no span lookup is installed and every item takes one cell.
        if (firstAdPosition != recommendedColumn * -1) {
            int finalFirstAdPosition = firstAdPosition;
            // ad banner items span the whole row
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (finalFirstAdPosition == recommendedColumn * -1) {
                        return 1;
                    }

                    // Worked example: with 2 columns, first position 6 and adInterval 8, positions
                    // 6, 15 and 24 span the row, because (15-6) and (24-6) are multiples of 9.
                    // Each cycle is adInterval normal items plus the one ad item itself.
                    if (position == finalFirstAdPosition) {
                        return recommendedColumn;
                    } else if (position > finalFirstAdPosition && (position - finalFirstAdPosition) % (adInterval + 1) == 0) {
                        return recommendedColumn;
                    } else {
                        return 1;
                    }
                }
            });
        }

        recyclerView.setLayoutManager(manager);

        adapter = new Adapter_RecipeList(getActivity(), this, recipes, isSearch);
        // Stable ids let RecyclerView keep item views across notifyDataSetChanged in onResume;
        // this relies on the adapter returning a unique id per item.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                    // Fires when the last visible item reaches the end of the list, i.e. visible +
                    // first >= total. For example, 6 visible from position 14 out of 20 gives 20,
                    // which is not below 20, so a next page may be requested.
                    if (!(visibleItemCount + firstVisibleItemPosition < totalItemCount)) {
                        // All of these guards are needed: no template yet, a final page already
                        // reached, an empty list (the first load owns that case), a request
                        // already running, or a detached fragment each block the request.
                        if (nextUrl != null && canRequestMore && totalItemCount != 0 && !loadingMore && getContext() != null)
                            if (NetworkUtils.isOnline(getContext())) {
                                // Set before the task starts so that further scroll callbacks
                                // during the request do not start duplicates.
                                loadingMore = true;
                                myView.findViewById(R.id.tv_loading_more).setVisibility(View.VISIBLE);
                                new RecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                }

                try {
                    if (getActivity() instanceof MP) {
                        FloatingActionMenu fam = getActivity().findViewById(R.id.floating_action_button);
                        // Only scrolls faster than 50 pixels per callback toggle the activity's
                        // floating menu: scrolling up shows it and scrolling down hides it, which
                        // ignores small jitters.
                        if (dy < -50) {
                            if (fam.getVisibility() != View.VISIBLE) {
                                fam.showMenu(true);
                            }
                        } else if (dy > 50) {
                            if (fam.getVisibility() == View.VISIBLE) {
                                fam.hideMenu(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
        });

        // The first load happens only when online. Type 202 loads directly, type 203 loads only
        // for a logged-in user, and any other type starts nothing here.
        if (getContext() != null && NetworkUtils.isOnline(getContext())) {
            switch (FRAGMENT_TYPE) {
                case 202:
                    new RecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case 203:
                    try {
                        if (UserSession.isLoggedIn(requireContext())) {
                            new RecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            final TextView tvError = myView.findViewById(R.id.tv_error);
                            tvError.setText("لطفا وارد حساب کاربری خود شوید.");
                            tvError.setVisibility(View.VISIBLE);
                            // The panel tap re-checks the session at tap time. A user who logged
                            // in elsewhere loads immediately; otherwise the dialog is shown with a
                            // callback that reruns loadRecipes.
                            myView.findViewById(R.id.ll_loading).setOnClickListener(v -> {
                                if (getContext() == null || !UserSession.isLoggedIn(getContext())) {
                                    LoginRequiredListener sc = () -> Frag_Recipes.this.loadRecipes();
                                    Dialog dialog = new D_LR(getActivity(), "برای مشاهده این صفحه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.", sc);
                                    // The dialog is shown only if it has a window, after that
                                    // window's background has been made transparent.
                                    if (dialog.getWindow() != null) {
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.show();
                                    }
                                } else {
                                    loadRecipes();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                    break;
            }
        } else {
            // Offline at start: the panel shows an error and a retry control, and tapping
            // re-checks connectivity before repeating the same type-based choice as the online
            // path.
            try {
                myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                final TextView tvError = myView.findViewById(R.id.tv_error);
                tvError.setText("ارتباط با اینترنت برقرار نیست.");
                tvError.setVisibility(View.VISIBLE);
                myView.findViewById(R.id.ll_loading).setOnClickListener(v -> {
                    if (getContext() != null && NetworkUtils.isOnline(getContext())) {
                        // The tap listener is removed first so that repeated taps during loading
                        // cannot start parallel first-page requests.
                        myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                        myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
                        myView.findViewById(R.id.retry).setVisibility(View.GONE);
                        myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                        switch (FRAGMENT_TYPE) {
                            case 202:
                                new RecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                break;
                            case 203:
                                try {
                                    if (UserSession.isLoggedIn(requireContext())) {
                                        new RecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                                        myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                                        TextView tvError1 = myView.findViewById(R.id.tv_error);
                                        tvError1.setText("لطفا وارد حساب کاربری خود شوید.");
                                        tvError1.setVisibility(View.VISIBLE);
                                        myView.findViewById(R.id.ll_loading).setOnClickListener(v2 -> {
                                            if (getContext() == null) {
                                                return;
                                            }
                                            if (UserSession.isLoggedIn(getContext())) {
                                                loadRecipes();
                                            } else {
                                                LoginRequiredListener sc = () -> loadRecipes();
                                                Dialog dialog = new D_LR(getActivity(), "برای مشاهده این صفحه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.", sc);
                                                if (dialog.getWindow() != null) {
                                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    dialog.show();
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    Logger.recordException(e);
                                }
                                break;
                        }
                    } else {
                        // Still offline, so the panel is put back into its error state and keeps
                        // this listener for another try.
                        tvError.setVisibility(View.VISIBLE);
                        myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                        myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                        tvError.setText("ارتباط با اینترنت برقرار نیست.");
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
        try {
            // Missing arguments throw here and are only logged, leaving FRAGMENT_TYPE at 0,
            // FRAGMENT_URL null and isSearch false.
            FRAGMENT_TYPE = getArguments().getInt("FRAG_TYPE");
            FRAGMENT_URL = getArguments().getString("FRAG_URL");
            isSearch = getArguments().getBoolean("isSearch");
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept in myView because the later callbacks and RecipesTask look up every child view
        // through it.
        myView = inflater.inflate(R.layout.frag_recipes, container, false);
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (adapter != null) {
                // Redraws all visible items on return to the fragment, since the shared item data
                // may have changed while another screen was shown. The null check covers the case
                // where onActivityCreated has not yet created the adapter.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Fetches one page per instance. It runs on the shared thread-pool executor, so it does not
     * wait behind other AsyncTasks in the default serial queue.
     */
    private class RecipesTask extends AsyncTask {
        ArrayList loadedRecipes;
        boolean success = true;
        String lastId = "0";
        String lastAdId = "0";

        /**
         * Runs on the calling UI thread, so the fields a and e of the currently last item are
         * captured before the background work starts. With an empty list both stay "0".
         */
        RecipesTask() {
            if (recipes != null && !recipes.isEmpty()) {
                RecipeListItem lastRecipe = recipes.get(recipes.size() - 1);
                lastId = lastRecipe.a;
                lastAdId = lastRecipe.e;
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            loadedRecipes = new ArrayList<>();
            try {
                HashMap<String, String> param = null;
                JSONObject json = null;
                // An empty list means a first-page request built from FRAGMENT_URL; otherwise
                // nextUrl is used with the captured last-item values substituted.
                if (recipes.isEmpty()) {
                    json = HttpHelper.getJson(FRAGMENT_URL.replace("@offset", "0"), param, requireContext() );
                } else {
                    json = HttpHelper.getJson(nextUrl.replace("@lid", lastId).replace("@lad", lastAdId), param, requireContext());
                }
                // Any code other than 200 fails the request and stops further paging. An exception
                // anywhere, including a missing "recipes" array, only marks failure and leaves
                // canRequestMore and nextUrl unchanged.
                if (json.getInt("code") == 200) {
                    JSONArray pagedRecipes = json.getJSONArray("recipes");
                    // A false result from the parser marks the load as failed, yet next_url is
                    // still read below, so the paging state still advances.
                    if (!RecipeListParser.parse(requireContext(), pagedRecipes, loadedRecipes)) {
                        success = false;
                    }
                    try {
                        // Only under Ac_LikedOnes is the page also passed to RecipeLikes.recordServerLikes. A failure there
                        // is logged and does not fail the load.
                        if (getActivity() instanceof Ac_LikedOnes) {
                            RecipeLikes.recordServerLikes(requireContext(), pagedRecipes);
                        }
                    } catch (Exception e) {
                        Logger.logSilently(e);
                    }
                    if (json.has("next_url")) {
                        canRequestMore = true;
                        nextUrl = json.getString("next_url");
                    } else {
                        canRequestMore = false;
                        nextUrl = null;
                    }
                    // with "opag" set, more pages exist only while full pages of 10 come back
                    if (json.has("opag") && json.getInt("opag") == 1) {
                        // Examples: 10 or 20 items keep paging on, 7 items turn it off, and 0
                        // items also turn it off even though 0 % 10 is 0.
                        canRequestMore = pagedRecipes.length() % 10 == 0 && pagedRecipes.length() != 0;
                    }
                } else {
                    canRequestMore = false;
                    success = false;
                }
            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                // Read before addAll, so it records whether this response is the first page.
                boolean initialLoading = recipes.isEmpty();
                myView.findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
                if (success) {
                    // Despite its name, this holds the number of newly loaded items, which is the
                    // count passed to notifyItemRangeInserted.
                    int oldSize = loadedRecipes.size();
                    // Taken from the adapter before the list grows, so the inserted range starts
                    // after the items already shown. For example, 20 shown plus a page of 10
                    // notifies positions 20 to 29.
                    int startingPointOfInsertion = adapter != null ? adapter.getItemCount() : 0;
                    recipes.addAll(loadedRecipes);
                    if (initialLoading) {
                        if (recipes.size() > 0) {
                            myView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
                        } else {
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.GONE);
                            TextView tvError = myView.findViewById(R.id.tv_error);
                            tvError.setText("طرز تهیه موجود نیست.");
                            tvError.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(startingPointOfInsertion, oldSize);
                    }
                } else if (initialLoading) {
                    try {
                        myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                        myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                        TextView tvError = myView.findViewById(R.id.tv_error);
                        tvError.setText("تلاش دوباره");
                        tvError.setVisibility(View.VISIBLE);
                        myView.findViewById(R.id.ll_loading).setOnClickListener(v -> {
                            myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                            myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.GONE);
                            myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                            // The retry tap clears its own listener and resets the panel before
                            // starting a fresh first-page request.
                            new RecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        });
                    } catch (Exception e) {
                        Logger.logSilently(e);
                    }
                }
            } catch (Exception e) {
                Logger.logSilently(e);
            }
            // Placed outside the try so the flag is cleared even when updating the views throws.
            loadingMore = false;
        }
    }

    /**
     * Packs the type, URL and search flag into the arguments bundle that onCreate reads back.
     */
    public static Frag_Recipes newInstance(int fragType, String url, boolean isSearch) {
        Frag_Recipes f = new Frag_Recipes();
        Bundle b = new Bundle();
        b.putInt("FRAG_TYPE", fragType);
        b.putString("FRAG_URL", url);
        b.putBoolean("isSearch", isSearch);
        f.setArguments(b);
        return f;
    }

    /**
     * Same as the three-argument factory, with isSearch always false.
     */
    public static Frag_Recipes newInstance(int fragType, String url) {
        Frag_Recipes f = new Frag_Recipes();
        Bundle b = new Bundle();
        b.putInt("FRAG_TYPE", fragType);
        b.putString("FRAG_URL", url);
        b.putBoolean("isSearch", false);
        f.setArguments(b);
        return f;
    }
}
