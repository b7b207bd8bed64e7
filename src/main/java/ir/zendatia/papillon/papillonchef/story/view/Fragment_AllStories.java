/*
 * Fragment that shows a grid of one user's stories, either all of them or those of one highlight,
 * and fetches them page by page from the story service on a background AsyncTask. onCreate reads
 * the type and the two ids from the arguments. onCreateView inflates the layout and calls
 * loadBaseViews, which binds a new adapter to a list owned by the host activity, installs a scroll
 * listener for paging and starts the first load. StoriesLoadTask fills loadedStories in the
 * background, and showResult appends them on the UI thread and switches between the loading, error
 * and content views. nextUrl and loadingMore are shared between the scroll listener and the task.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util.RtlGridLayoutManager;
import ir.tapsell.plus.StoryUtils;
import ir.tapsell.plus.StoryGridItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_AllStories extends Fragment {
    private int fragmentType; //1 -> AllStories , 2 -> Highlight Stories
    /**
     * Set true by the scroll listener before it starts a page load and reset at the end of
     * showResult, so scrolling starts at most one such load at a time.
     */
    boolean loadingMore = false;
    boolean canRequestMore = true;
    Ac_AllStories allStoriesActivity;
    /**
     * This is the activity's own list and is not copied. The task appends into it, and the adapter
     * reads from the same list.
     */
    ArrayList<StoryGridItem> stories;
    Adapter_AllStories adapter;
    Context ctx;

    /**
     * In all-stories mode a non-null highlightId is sent as a request parameter. In highlight mode
     * it is put into the URL path.
     */
    private String userId , highlightId = null;

    /**
     * Null before the first page and after the last one. When set, the next load requests this URL
     * instead of building the base URL.
     */
    String nextUrl = null;

    /**
     * Root view assigned in onCreateView. The show_ helpers and showResult look up their views
     * through it.
     */
    View myView;


    private void loadBaseViews(View view){
        try{
            RecyclerView rv = view.findViewById(R.id.recyclerview_all_stories);

            // The column count comes from a resource, so it can differ by device configuration.
            int spanCount = getResources().getInteger(R.integer.col_num_search);


            RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(allStoriesActivity, spanCount);


            // The adapter is stored back on the activity under the slot for this type, so the
            // activity can refresh the grid it backs.
            if(this.fragmentType == Ac_AllStories.FRAGMENT_TYPE_ALL){
                stories = allStoriesActivity.allStories;
                adapter = new Adapter_AllStories(allStoriesActivity, stories , fragmentType,
                        allStoriesActivity.storySelectedListener);
                allStoriesActivity.allStoriesAdapter = adapter;
            }
            else{
                stories = allStoriesActivity.highlightStories;
                adapter = new Adapter_AllStories(allStoriesActivity, stories , fragmentType,
                        allStoriesActivity.storySelectedListener);
                allStoriesActivity.highlightStoriesAdapter = adapter;
            }
            rv.setHasFixedSize(true);
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);


            rv.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try{
                        int total_item_count = layoutManager.getChildCount();
                        int all_fetched_num = layoutManager.getItemCount();
                        int firstVisibleItems = layoutManager.findFirstVisibleItemPosition();
                        // This fires when the visible window reaches the end of the loaded items.
                        // For example, with 12 items loaded, the first visible at position 6 and 6
                        // children attached, 6 + 6 >= 12 triggers a load.
                        if(firstVisibleItems + total_item_count >= all_fetched_num){
                            if(nextUrl != null){
                                // The check that the item count is not zero keeps scrolling from
                                // starting a second request before the first page has arrived.
                                if(canRequestMore && all_fetched_num != 0 && !loadingMore && NetworkUtils.isOnline(ctx)){
                                    loadingMore = true;
                                    view.findViewById(R.id.tv_loading_more).setVisibility(View.VISIBLE);
                                    // A new task is created each time because an AsyncTask
                                    // instance can be executed only once.
                                    new StoriesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                }
                            }
                        }
                    }catch(Exception e) {
                        Logger.logSilently(e);
                    }
                }

            });

            // The first load runs with nextUrl still null, so it requests the base URL for the
            // fragment's type.
            new StoriesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }catch(Exception e){
            Logger.recordException(e);
        }
    }

    /**
     *
     * @param type  1 for all stories and 2 for the highlight stories
     * @param userId : user Id
     * @param highlightId : the highlight id
     * @return The new fragment
     */
    public static Fragment_AllStories newInstance(int type, String userId, String highlightId) {
        Fragment_AllStories fragment = new Fragment_AllStories();

        // The ids travel in the arguments bundle so they survive fragment recreation. onCreate
        // reads them back under the same keys.
        final Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("user_id", userId);
        args.putString("highlight_id", highlightId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Raw AsyncTask whose return value is always null. The real outcome travels through the
     * success, loadedStories and errorMessage fields, which showResult reads on the UI thread.
     */
    private class StoriesLoadTask extends AsyncTask {
        String errorMessage;
        ArrayList loadedStories;
        boolean success = true;

        private void retry(View view) {
            // Puts the loading spinner back before the new request starts.
            show_loading();
            new StoriesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        @Override
        protected Object doInBackground(Object[] objs) {
            // Callers pass a String[] as the varargs array itself, so this cast holds.
            return loadStories((String[]) objs);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        protected String loadStories(String... params) {
            try {
                JSONObject responseJson;
                // A fresh list is created on each run, so showResult appends only what this run
                // fetched.
                loadedStories = new ArrayList<>();

                int counter = 0;

                // In all-stories mode the loop makes one request per run. In highlight mode it
                // keeps following next_url so that the whole highlight loads at once.
                do{
                    counter+=1;
                    if(nextUrl != null){
                        responseJson = HttpHelper.getJson(nextUrl, null,ctx);
                    }
                    else{
                        if(fragmentType == Ac_AllStories.FRAGMENT_TYPE_ALL){
                            HashMap<String, String> data = null;
                            if(highlightId != null){
                                data = new HashMap<>();
                                data.put("highlight_id", highlightId);
                            }
                            // The user id replaces the placeholder in the path template. The
                            // highlight branch below also fills the highlight id.
                            String requestURL = "https://story.recipes.example/v1/user/@stories_user_id/stories/all"
                                    .replace("@stories_user_id",userId);

                            responseJson = HttpHelper.getJson(requestURL, data, allStoriesActivity);
                        }
                        else{
                            String requestURL = "https://story.recipes.example/v1/user/@stories_user_id/stories/highlight/@highlight_id".
                                    replace("@stories_user_id",userId).
                                    replace("@highlight_id",highlightId);

                            responseJson = HttpHelper.getJson(requestURL, null, allStoriesActivity);
                        }
                    }


                    if(responseJson != null){
                        // The status code is read from the JSON body. Any other code goes to the
                        // else branch and counts as a failure.
                        if(responseJson.getInt("code") == 200){


                            // When the page has no next_url, nextUrl becomes null, which ends both
                            // this loop and scroll paging.
                            String pageNextUrl = null;
                            if(responseJson.has("next_url")){
                                pageNextUrl = responseJson.getString("next_url");
                            }


                            JSONArray results = responseJson.getJSONArray("stories");

                            for(int i=0;i<results.length();i++){
                                JSONObject curJsonItem = results.getJSONObject(i);

                                StoryGridItem story = new StoryGridItem();
                                story.a = curJsonItem.getString("id");
                                story.b = curJsonItem.getJSONObject("pic").getString("url");
                                // created_at is read twice, once as an int and once as a string
                                // that StoryUtils.formatDate formats.
                                story.d =  curJsonItem.getInt("created_at");
                                story.c = StoryUtils.formatDate(curJsonItem.getString("created_at"));

                                if(curJsonItem.has("in_highlight")){
                                    story.e = curJsonItem.getBoolean("in_highlight");
                                } else{
                                    if(fragmentType == Ac_AllStories.FRAGMENT_TYPE_HIGHLIGHT_STORIES){
                                        // just add them as already in this highlight
                                        story.e = true;
                                        // The item also goes into the activity's selectedStories,
                                        // besides loadedStories.
                                        allStoriesActivity.selectedStories.add(story);
                                    }
                                }
                                loadedStories.add(story);
                            }
                            // nextUrl is updated only after the whole page has parsed. A parse
                            // exception jumps to the catch and leaves the previous URL in place.
                            nextUrl = pageNextUrl;
                        }else{
                            if (responseJson.has("message")) {
                                errorMessage = responseJson.getString("message");
                            }
                            success = false;
                        }
                    }
                    else{
                        success = false;
                    }



                }while (nextUrl != null && success && fragmentType == Ac_AllStories.FRAGMENT_TYPE_HIGHLIGHT_STORIES && counter < 20);

                // If a later page failed after earlier pages produced items, the run still counts
                // as a success so those items are shown. An exception, however, always leaves
                // success false.
                if(!success && loadedStories.size() > 0){
                    success = true;
                }


            }
            catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }

        protected void showResult(String result) {
            try{
                // This is computed before appending. It decides whether the loading panel is
                // replaced by the grid or by the empty message.
                boolean isThisTheFirstData = stories.isEmpty();
                if (success) {
                    int insertCount = loadedStories.size();
                    int oldCount = 0;

                    if(adapter != null){
                        // The count is taken before addAll, so the insert notice starts at the old
                        // end. For example, 12 existing items plus 6 new ones are announced as 6
                        // items inserted at position 12.
                        oldCount = adapter.getItemCount();
                    }



                    stories.addAll(loadedStories);
                    if(isThisTheFirstData){
                        if(stories.size() > 0){
                            show_mainframe();
                        }
                        else{
                            // When the first result is empty, a text is shown (the server's
                            // message or a fixed default) with no retry button, and the click
                            // listener is cleared.
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.GONE);
                            TextView tv = myView.findViewById(R.id.tv_error);
                            if (errorMessage == null){
                                errorMessage = "استوری یافت نشد.";
                            }
                            tv.setText(errorMessage);
                            tv.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.ll_loading).setOnClickListener(null);

                        }
                    }

                    if(adapter != null) {
                        adapter.notifyItemRangeInserted(oldCount,insertCount);
                    }
                    myView.findViewById(R.id.tv_loading_more).setVisibility(View.GONE);

                    if (fragmentType == Ac_AllStories.FRAGMENT_TYPE_HIGHLIGHT_STORIES) {
                        // In highlight mode the activity's button is refreshed, since
                        // selectedStories may have grown during parsing.
                        allStoriesActivity.updateButtonText();
                    }

                } else {
                    // A failure when items are already shown changes no views. Only a failed first
                    // load shows the error panel with a retry handler.
                    if(isThisTheFirstData){
                        try{
                            if (errorMessage != null) {
                                Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
                            }
                            show_error("تلاش دوباره", v -> retry(v));

                        }catch (Exception e){
                            Logger.logSilently(e);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }

            // Reset after both success and failure, so the scroll listener can start the next
            // load.
            loadingMore = false;
            myView.findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
        }
    }


    /**
     * The parameter is the text to show, not a server message; showResult passes the retry label.
     * The whole loading panel becomes the click target.
     */
    private void show_error(String errorMessage, View.OnClickListener onClickListener) {
        myView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
        myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView tv = myView.findViewById(R.id.tv_error);
        tv.setText(errorMessage);
        tv.setVisibility(View.VISIBLE);
        myView.findViewById(R.id.ll_loading).setOnClickListener(onClickListener);
    }

    /**
     * Undoes show_error: shows the spinner, hides the retry icon and text, and removes the click
     * handler so repeated taps do nothing while loading.
     */
    private void show_loading() {
        myView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
        myView.findViewById(R.id.retry).setVisibility(View.GONE);
        myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
        myView.findViewById(R.id.ll_loading).setOnClickListener(null);
    }

    public void show_mainframe() {
        myView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be an Ac_AllStories, or this cast throws.
        this.allStoriesActivity = (Ac_AllStories) getActivity();
        this.ctx = getActivity();


        // Without arguments, the fields keep their defaults: type 0 and null ids.
        if(getArguments() != null){
            this.fragmentType = getArguments().getInt("type");
            this.userId = getArguments().getString("user_id");
            this.highlightId = getArguments().getString("highlight_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.story_view_frag_all_stories, container, false);

        if(this.allStoriesActivity == null){
            this.allStoriesActivity = (Ac_AllStories) getActivity();
        }

        if(ctx == null){
            ctx = getActivity();
        }

        // myView must be assigned before this call, because the task callbacks it starts look up
        // views through myView.
        loadBaseViews(myView);
        return myView;
    }

}
