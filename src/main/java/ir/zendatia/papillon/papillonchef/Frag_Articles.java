/*
 * Shows a paged grid of articles fetched as JSON, with some full-width rows left for banner ads.
 * newInstance stores a type code and a URL in the arguments, onCreate reads them back, and
 * onCreateView inflates the layout. onActivityCreated then builds the grid and its ad span rule,
 * attaches the paging scroll listener and starts the first request. Each FetchArticlesTask loads
 * one page on a worker thread and appends it to the shared articles list on the main thread. The
 * fields loadingMore, canRequestMore and nextUrl are shared between the scroll listener and the
 * tasks and decide whether another page may be requested.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util.RtlGridLayoutManager;
import ir.tapsell.plus.ArticleLikes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Frag_Articles extends Fragment {
    /**
     * True while a page request started by scrolling is running. The scroll listener sets it and
     * every showResult clears it, so scrolling starts no second request while it is true.
     */
    boolean loadingMore=false;
    RecyclerView recyclerView;
    ArticleAdapterWithAds adapter;
    int FRAGMENT_TYPE;
    ArrayList<HashMap<String, String>> articles;
    Context ctx;
    View myView;
    String FRAGMENT_URL;
    /**
     * Both are set from each successful response. nextUrl holds next_url, or null when the
     * response has none, and canRequestMore says whether scrolling may fetch again; a non-200 code
     * clears canRequestMore.
     */
    boolean canRequestMore=true;
    String nextUrl=null;
    /**
     * Returns ctx, filling it from the host activity first if it is still null; the scroll
     * listener uses it for its connectivity check.
     */
    private Context getCtx(){
        if(ctx==null){
            ctx=getActivity();
        }
        return ctx;
    }
    public static Frag_Articles newInstance(int TYPE,String URL){
        Frag_Articles frag = new Frag_Articles();
        Bundle args = new Bundle();
        args.putInt("FRAG_TYPE",TYPE);
        args.putString("FRAG_URL",URL);
        frag.setArguments(args);
        return frag;
    }
    /**
     * Removes the retry click handler, hides the error views, shows the progress bar and starts a
     * fetch. The login-required click handlers call it once UserSession reports a logged-in user.
     * Any exception, for example when myView is still null, is swallowed.
     */
    public void imIn(){
        try {
            myView.findViewById(R.id.ll_loading).setOnClickListener(null);
            myView.findViewById(R.id.retry).setVisibility(View.GONE);
            myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
            myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
            new FetchArticlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch(Exception ignored){}
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading panel stays visible until the first page arrives or an error or empty
        // message replaces its content.
        myView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        recyclerView =
                myView.findViewById(R.id.recyclerview_articles);
        articles = new ArrayList<>();
        // If the size of views will not change as the data changes
        recyclerView.setHasFixedSize(true);
        // Set RecyclerView's layout
        int columns = getResources().getInteger(R.integer.col_num);

        final RtlGridLayoutManager layoutManager;
        layoutManager = new RtlGridLayoutManager(getActivity(), columns);
        int firstAdPos;
        int itemsBetweenAd;
        // MP hosts and other hosts read different ad settings. The first-ad setting is multiplied
        // by columns to give an adapter position: with 2 columns, a setting of 3 gives position 6.
        if (getActivity() instanceof MP)
        {
            firstAdPos = AdManager.getAdType(ctx,"ad_state_banner_search_page_articles_first_ad_position") * columns;
            itemsBetweenAd = AdManager.getAdType(ctx,"ad_state_banner_search_page_articles_items_between_ads");
        } else {
            firstAdPos = AdManager.getAdType(ctx,"ad_state_banner_inner_page_articles_first_ad_position") * columns;
            itemsBetweenAd = AdManager.getAdType(ctx,"ad_state_banner_inner_page_articles_items_between_ads");
        }
        // Number of one-cell items between two ads; a setting of 4 with 2 columns gives 8.
        final int spanPeriod = itemsBetweenAd * columns;
        // A first-ad setting of -1 makes firstAdPos equal -columns; then no lookup is installed
        // and every item takes one cell.
        if (firstAdPos != -1 * columns) {
            // Ad positions span the whole row. With 2 columns, firstAdPos 6 and spanPeriod 8,
            // position 6 is full width, then every position whose distance from 6 is a multiple of
            // 9 (15, 24, ...). That leaves 8 one-cell items, four full rows, between ads.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (firstAdPos != -1 * columns) {
                        if (position == firstAdPos) {
                            return columns;
                        } else if (position > firstAdPos && (position - firstAdPos) % (spanPeriod + 1) == 0) {
                            return columns;
                        }
                    }
                    return 1;
                }
            });
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ArticleAdapterWithAds(getActivity(),this,articles);
        recyclerView.setAdapter(adapter);
        // Fires when the end of the list is on screen. For example, with 5 visible children
        // starting at position 15 and 20 items in all, 5 + 15 >= 20 counts as the end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {//End of the items
                    // Paging needs a next_url from the last response and canRequestMore. An empty
                    // list, a request already running or no connection stops it. loadingMore is
                    // set before the task starts, so later scroll events do not start another
                    // request.
                    if(nextUrl!=null && canRequestMore) {
                        if (totalItemCount != 0 && !loadingMore && NetworkUtils.isOnline(getCtx())) {
                            loadingMore = true;
                            myView.findViewById(R.id.tv_loading_more).setVisibility(View.VISIBLE);
                            new FetchArticlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        });
        // Type 212 loads at once. Type 213 loads only for a logged-in user and otherwise shows a
        // login prompt. Any other type starts no request here.
        if(NetworkUtils.isOnline(ctx)){
            if(FRAGMENT_TYPE==212){
                new FetchArticlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else if(FRAGMENT_TYPE==213){
                if(UserSession.isLoggedIn(ctx)){
                    new FetchArticlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    try {
                        myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                        myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                        TextView tvError = myView.findViewById(R.id.tv_error);
                        tvError.setText("لطفا وارد حساب کاربری خود شوید.");
                        tvError.setVisibility(View.VISIBLE);
                        // Tapping the panel rechecks the login. A logged-in user gets a fetch
                        // through imIn; otherwise the D_LR dialog opens with a transparent window
                        // background, and it is shown only when it has a window.
                        myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(UserSession.isLoggedIn(ctx)) {
                                    imIn();
                                } else {
                                    Dialog dialog = new D_LR(getActivity(), "برای مشاهده این صفحه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                                    if (dialog.getWindow() != null) {
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.show();
                                    }
                                }
                            }
                        });
                    }catch(Exception ex){
                        Logger.recordException(ex);
                    }
                }
            }

        }else{
            try {
                myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                TextView tvError = myView.findViewById(R.id.tv_error);
                tvError.setText("ارتباط با اینترنت برقرار نیست.");
                tvError.setVisibility(View.VISIBLE);
                // Tapping the panel rechecks connectivity. When online it clears the error and
                // follows the same 212/213 rules as the initial load; when still offline it shows
                // the offline message again and keeps this handler.
                myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(NetworkUtils.isOnline(ctx)) {
                            myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                            myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.GONE);
                            myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                            if(FRAGMENT_TYPE==212){
                                new FetchArticlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }else if(FRAGMENT_TYPE==213){
                                if(UserSession.isLoggedIn(ctx)){
                                    new FetchArticlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }else{
                                    try {
                                        myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                                        myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                                        TextView tvError = myView.findViewById(R.id.tv_error);
                                        tvError.setText("لطفا وارد حساب کاربری خود شوید.");
                                        tvError.setVisibility(View.VISIBLE);
                                        myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if(UserSession.isLoggedIn(ctx)){
                                                    imIn();
                                                }else{
                                                    Dialog dialog= new D_LR(getActivity(),"برای مشاهده این صفحه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                                                    if(dialog.getWindow()!=null) {
                                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                        dialog.show();
                                                    }
                                                }
                                            }
                                        });
                                    }catch(Exception ex){
                                        Logger.recordException(ex);
                                    }
                                }
                            }
                        }else{
                            tvError.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            tvError.setText("ارتباط با اینترنت برقرار نیست.");
                        }
                    }
                });

            }catch(Exception ex){
                Logger.recordException(ex);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // myView is kept because onActivityCreated, the click handlers and the task all look up
        // views in it.
        this.myView = inflater.inflate(R.layout.frag_articles, container, false);
        return this.myView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the values stored by newInstance; getArguments() is null for a fragment not built
        // by newInstance, and this line would then throw.
        FRAGMENT_TYPE=getArguments().getInt("FRAG_TYPE");
        FRAGMENT_URL=getArguments().getString("FRAG_URL");
        ctx=getActivity();
    }
    @Override
    public void onResume(){
        super.onResume();
        try {
            // adapter is null until onActivityCreated has run. After that, every row is rebound
            // each time the fragment resumes.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }catch (Exception ignored){}
    }
    /**
     * Loads one page. Its fields are written in doInBackground on a worker thread and read in
     * onPostExecute on the main thread. success starts true and any failure clears it.
     */
    private class FetchArticlesTask extends AsyncTask<String, String, String> {
        boolean success = true;
        ArrayList pageArticles;
        JSONArray jArr;String Lid="0";
        /**
         * Lid is taken when the task is created, not when it runs. With an empty list it stays
         * "0".
         */
        FetchArticlesTask() {
            if(articles!=null && !articles.isEmpty()){
                Lid=articles.get(articles.size() - 1).get("id");
            }
        }
        protected String fetchPage(String... f_url) {
            int success;
            try{
                // An empty list means the first page, fetched from FRAGMENT_URL with @offset set
                // to 0. Otherwise the request goes to nextUrl with @lid set to Lid.
                JSONObject jsonObject= HttpHelper.getJson(((articles.isEmpty())?FRAGMENT_URL.replace("@offset","0"):nextUrl.replace("@lid",Lid)),null,ctx);
                // This local success holds the response code and shadows the field; the page
                // result is written as this.success.
                success= jsonObject.getInt("code");if(success == 200) {
                    jArr = jsonObject.getJSONArray("articles");
                    try {
                        // ArticleLikes.recordServerLikes runs only for Ac_LikedOnes. A failure there is logged and does not
                        // fail the page.
                        if (getActivity() instanceof Ac_LikedOnes) {
                            ArticleLikes.recordServerLikes(ctx, jArr);
                        }
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                    pageArticles=new ArrayList();
                    // When Helper.loadSlideItems returns false, the page counts as failed and none of its items are
                    // added.
                    if(!Helper.loadSlideItems(jArr,pageArticles)){this.success=false;}
                    // A present next_url means more pages and becomes nextUrl; without it paging
                    // stops.
                    if(jsonObject.has("next_url")) {
                        canRequestMore=true;
                        nextUrl = jsonObject.getString("next_url");
                    }else{
                        canRequestMore=false;
                        nextUrl=null;
                    }
                    // When opag is 1, paging continues only after a full page. A length that is a
                    // non-zero multiple of 10 (10, 20) keeps canRequestMore true, while 7 or 0
                    // clears it. nextUrl stays as set above.
                    if(jsonObject.has("opag")){
                        if(jsonObject.getInt("opag")==1){
                            canRequestMore = !(!(jArr.length() % 10 == 0) || jArr.length() == 0); //stop paging once a page comes back short or empty
                        }
                    }
                }else{this.success=false;canRequestMore=false;}
            }catch(Exception ex){
                this.success=false;
                Logger.recordException(ex);
            }
            // The returned value goes to onPostExecute, which does not use it.
            return null;
        }

        /**
         * Runs on the main thread. A failed page adds nothing to articles.
         */
        protected void showResult(String file_url) {
            try {
                // Whether rows existed before this page, checked before appending. It separates
                // the first load, which controls the loading panel, from later pages.
                boolean inList= !articles.isEmpty();
                if(this.success){
                    articles.addAll(pageArticles);
                }

                if(this.success){
                    // On a successful first page the panel hides if rows arrived. An empty first
                    // page shows a no-articles message and removes the click handler, so tapping
                    // does not retry.
                    if(!inList){
                        if(articles.size()>0){
                            myView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
                        }else{
                            //list empty
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.GONE);
                            TextView tvError = myView.findViewById(R.id.tv_error);
                            tvError.setText("مقاله ای موجود نیست.");
                            tvError.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    myView.findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
                } else {
                    // A failed first page shows a retry message. Tapping it starts a new task,
                    // which fetches the first page again because the list is still empty.
                    if(!inList) {
                        try {
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            TextView tvError = myView.findViewById(R.id.tv_error);
                            tvError.setText("تلاش دوباره");
                            tvError.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                                    myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
                                    myView.findViewById(R.id.retry).setVisibility(View.GONE);
                                    myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                                    new FetchArticlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                        }catch(Exception ex){
                            Logger.recordException(ex);
                        }
                    }
                }
            }catch (Exception ex){
                Logger.recordException(ex);
            }
            // Cleared after every result, success or failure, so scrolling can request again.
            loadingMore=false;
        }
        @Override
        protected String doInBackground(String... args) {
            return fetchPage(args);
        }

        @Override
        protected void onPostExecute(String file_url) {
            showResult(file_url);
        }
    }
}
