package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A paged list of the photos for one item, taken from the "id" and "nme" extras. Scrolling to the
 * last row requests the next page.
 */
public class Ac_OtPics_F extends Activity implements AbsListView.OnScrollListener {
    String itemId;
    Typeface typeface;
    ArrayList<HashMap<String, String>> items;
    PicsAdapter adapter;
    TextView loadingMoreView;
    boolean isLoadingMore = false;
    ListView listView;
    DisplayImageOptions displayOptions;
    boolean hasMore = true;
    ArrayList<String> favourites;
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_otpics);

        Ac_Splash.initActivity(this);

        //custom display options
        displayOptions = Ac_Splash.buildDisplayOptions(R.drawable.menu_guestuser, R.drawable.menu_guestuser, R.drawable.menu_guestuser);

        itemId = getIntent().getExtras().getString("id");
        String itemName = getIntent().getExtras().getString("nme");

        //init global typeface
        typeface = AppUtils.getFontTypeFace(getApplicationContext());

        // The same preference file name is used by Ac_OtPics_U, so both screens share the stored
        // favourites.
        prefs = getSharedPreferences("otPicfavPref", MODE_PRIVATE);

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setTypeface(typeface);
        tv_title.setText(itemName);

        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        listView = (ListView)findViewById(R.id.listview_otpics);
        loadingMoreView = (TextView)findViewById(R.id.tv_loading_more);
        loadingMoreView.setTypeface(typeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new PicsLoadTask(Ac_OtPics_F.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new PicsLoadTask(Ac_OtPics_F.this).execute();

        findViewById(R.id.rel_acbar_back).setOnClickListener(new PicsBackClick(Ac_OtPics_F.this));

    }

    @Override
    public void onBackPressed() {
        // super runs first. The sync below uses the application context, so it does not depend on
        // this activity staying alive.
        super.onBackPressed();
        try {
            // Syncs only when some favourites exist and the device is online. A null favourites or
            // items list throws, and the exception is ignored, so the sync is skipped.
            if (favourites.size() != 0 && NetworkUtil.isOnline(getApplicationContext())) {
                ArrayList<String> otpicIds = new ArrayList<String>();
                // Sends the "hid" of every loaded photo together with the favourites.
                for (int i = 0; i < items.size(); i++) {
                    otpicIds.add(items.get(i).get("hid"));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new FavSyncTask(getApplicationContext(), otpicIds, favourites).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new FavSyncTask(getApplicationContext(), otpicIds, favourites).execute();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int listViewLastVisibleItemIndex = listView.getLastVisiblePosition();
        try {
            // Loads more only when more pages exist, no load is running, and the last visible row
            // is the last item. Index 0 is excluded so that an empty or one-row list never
            // triggers a load. items.size() is passed as the offset.
            if (hasMore && (listViewLastVisibleItemIndex != 0 && listViewLastVisibleItemIndex == items.size() - 1 && !isLoadingMore)) {

                if (NetworkUtil.isOnline(getApplicationContext())) {
                    loadingMoreView.setVisibility(View.VISIBLE);
                    // Set before the task starts, so later scroll events do not start a second
                    // load.
                    isLoadingMore = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new PicsMoreLoadTask(Ac_OtPics_F.this, items.size()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        new PicsMoreLoadTask(Ac_OtPics_F.this, items.size()).execute();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Paging is checked only when the scroll state changes, not on every scroll frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

}
