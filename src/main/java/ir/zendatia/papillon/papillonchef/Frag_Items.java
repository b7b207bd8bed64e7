/*
 * Shows a vertical list of areas built from a JSON object whose "items" array holds typed entries.
 * On creation it first draws from the cache or the bundled asset, then fetches the url in the
 * background. An answer with code 200 is cached and drawn again, and pull-to-refresh repeats the
 * fetch. Each redraw clears the container and rebuilds every area; a failure in one area is logged
 * and only that area is skipped. A fetch result that arrives after the fragment is detached is
 * dropped.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import ir.tapsell.plus.RecipeListParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of item areas (slider, recipe row, article row) read from a config url, e.g. the home
 * page and the articles page of MP. The last good answer is kept in the "items_cache" preferences
 * under the given key; without it the bundled asset for the key (Helper.readAssetForKey, key
 * without its "_v..." suffix) is shown.
 */
public class Frag_Items extends Fragment {
    /**
     * Set in onCreateView; the background task reads ctx, url and cacheKey from its worker thread.
     */
    private View myView;
    private Context ctx;
    private String url;
    private String cacheKey;

    /**
     * Keeps url and cache key in the arguments bundle, so they survive the system recreating the
     * fragment; onCreateView reads them back with requireArguments.
     */
    public static Frag_Items newInstance(String url, String cacheKey) {
        Frag_Items frag = new Frag_Items();
        Bundle args = new Bundle();
        args.putString("ITEMS_URL", url);
        args.putString("ITEMS_CACHE_KEY", cacheKey);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.frag_items, container, false);
        ctx = requireContext();
        url = requireArguments().getString("ITEMS_URL");
        cacheKey = requireArguments().getString("ITEMS_CACHE_KEY");
        SwipeRefreshLayout swipe = myView.findViewById(R.id.swipe_container);
        // Each pull starts a new task; its onPostExecute stops the refresh spinner whether or not
        // the fetch succeeded.
        swipe.setOnRefreshListener(() -> new ItemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        // Draws the cached or bundled content at once, so the page is not empty while the network
        // answer is pending.
        showItems(readCache());
        new ItemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return myView;
    }

    private String readCache() {
        String cached = ctx.getSharedPreferences("items_cache", Context.MODE_PRIVATE).getString(cacheKey, null);
        if (cached != null)
            return cached;
        // Example: key "home_v3" falls back to the asset key "home"; a key without "_v", or one
        // starting with it (index 0), is used whole.
        int v = cacheKey.lastIndexOf("_v");
        return Helper.readAssetForKey(ctx, v > 0 ? cacheKey.substring(0, v) : cacheKey);
    }

    /**
     * Builds one area per element of "items"; an unknown type or a malformed area is skipped.
     */
    private void showItems(String json) {
        // A null json, such as from a failed fetch, leaves the current areas as they are; the
        // isAdded check avoids building views once the fragment is detached.
        if (json == null || !isAdded())
            return;
        LinearLayout llItems = myView.findViewById(R.id.ll_items);
        try {
            // Parsing happens before removeAllViews, so a malformed document or a missing items
            // array throws first and the old areas stay on screen.
            JSONArray items = new JSONObject(json).getJSONArray("items");
            llItems.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            for (int i = 0; i < items.length(); i++) {
                // This try is per item: a missing field or a bad area drops only that area and is
                // logged silently, while the outer catch records failures of the whole document.
                try {
                    JSONObject item = items.getJSONObject(i);
                    switch (item.getString("type")) {
                        case "slider":
                            llItems.addView(sliderArea(inflater, llItems, item.getJSONArray("slides")));
                            break;
                        case "recipes":
                            ArrayList recipes = new ArrayList();
                            // The area is added only when the parser reports success; 202 and 212
                            // are passed on as the type extra for the "more" screen.
                            if (RecipeListParser.parse(ctx, item.getJSONArray("recipes"), recipes))
                                llItems.addView(rowArea(inflater, llItems, item, new RecipeAdapter(requireActivity(), recipes), 202));
                            break;
                        case "articles":
                            ArrayList articles = new ArrayList<>();
                            if (Helper.loadSlideItems(item.getJSONArray("articles"), articles))
                                llItems.addView(rowArea(inflater, llItems, item, new HomeArticleAdapter(requireActivity(), this, articles), 212));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    private View sliderArea(LayoutInflater inflater, ViewGroup parent, final JSONArray slides) {
        View area = inflater.inflate(R.layout.area_slider, parent, false);
        ViewPager2 pager = area.findViewById(R.id.view_pager);
        // The adapter is bound to this fragment and creates slide fragments on demand from the
        // captured array, so the slider keeps these slides until the area is rebuilt.
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                JSONObject slide = slides.optJSONObject(position);
                return Frag_SliderItem.newInstance(slide.optString("img_url"), slide.optString("onclick"));
            }

            @Override
            public int getItemCount() {
                return slides.length();
            }
        });
        return area;
    }

    /**
     * A titled horizontal row; "more" opens the whole list of more_url in Ac_AllTypeList.
     */
    private View rowArea(LayoutInflater inflater, ViewGroup parent, final JSONObject item, RecyclerView.Adapter adapter, final int type) {
        View area = inflater.inflate(R.layout.area_recipe, parent, false);
        final String title = item.optString("title");
        ((TextView) area.findViewById(R.id.tv_recipe_area_title)).setText(title);
        TextView more = area.findViewById(R.id.tv_recipe_area_more);
        // Without more_url the "more" link is hidden rather than left clickable with nothing to
        // open.
        if (item.has("more_url")) {
            more.setOnClickListener(v -> {
                Intent intent = new Intent(ctx, Ac_AllTypeList.class);
                intent.putExtra("url", item.optString("more_url"));
                intent.putExtra("title", title);
                intent.putExtra("type", type);
                startActivity(intent);
            });
        } else {
            more.setVisibility(View.GONE);
        }
        RecyclerView rv = area.findViewById(R.id.recyclerview_recipe_items);
        // Horizontal with reverseLayout set to true, so the first item sits at the right end of
        // the row.
        rv.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, true));
        rv.setAdapter(adapter);
        return area;
    }

    /**
     * Fetches the url off the main thread and returns the JSON text only when the answer's "code"
     * is 200; any other code or error gives null, which showItems ignores.
     */
    private class ItemsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject js = HttpHelper.getJson(url, null, ctx.getApplicationContext());
                if (js.getInt("code") == 200) {
                    String json = js.toString();
                    // The answer is cached before returning, so even if the fragment is gone when
                    // the result lands, the next opening starts from this answer.
                    ctx.getSharedPreferences("items_cache", Context.MODE_PRIVATE).edit().putString(cacheKey, json).apply();
                    return json;
                }
            } catch (Exception e) {
                Logger.logSilently(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            // After detach myView may no longer be shown, so the result is dropped; it has already
            // been cached.
            if (!isAdded())
                return;
            ((SwipeRefreshLayout) myView.findViewById(R.id.swipe_container)).setRefreshing(false);
            showItems(json);
        }
    }
}
