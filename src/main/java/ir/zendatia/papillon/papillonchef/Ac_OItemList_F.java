package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Same screen and layout as Ac_OItemList, but the items are selected by the "oitemIds" extra
 * instead of a parent id.
 */
public class Ac_OItemList_F extends Activity {
    ArrayList<HashMap<String, String>> items;
    String itemIds;
    String cpName;
    Typeface typeface;
    SlidingMenuHelper menuHelper;
    SlidingMenu slidingMenu;
    ItemFAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_oitemlist);

        Ac_Splash.initActivity(this);

        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        //Retrieve item ids and name from bundle
        itemIds = getIntent().getExtras().getString("oitemIds");
        cpName = getIntent().getExtras().getString("cpname");

        //init global typeface
        typeface = AppUtils.getFontTypeFace(getApplicationContext());

        setupMenu();

        // The thread pool keeps this load from queueing behind other AsyncTasks on Honeycomb and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new ItemFLoadTask(Ac_OItemList_F.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new ItemFLoadTask(Ac_OItemList_F.this).execute();

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(cpName);
        tv_title.setTypeface(typeface);
        // Reuses the variable for the sorting label, which only gets the typeface.
        tv_title = (TextView)findViewById(R.id.tv_sorting);
        tv_title.setTypeface(typeface);

    }

    private void setupMenu() {
        //sliding Menu
        menuHelper = new SlidingMenuHelper(this);
        slidingMenu = menuHelper.createMenu();

        //menu Events
        findViewById(R.id.menuLogo).setOnClickListener(new ItemFMenuLogoClick(this));

        //back click event
        findViewById(R.id.rel_acbar_back).setOnClickListener(new ItemFBackClick(Ac_OItemList_F.this));
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        slidingMenu.toggle(true);
        // Returning false keeps the system options menu from being shown.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!slidingMenu.isMenuShowing())
            finish();
        else
            slidingMenu.toggle(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (menuHelper != null)
            menuHelper.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only an OK result for request 102 redraws the list. Any exception is ignored, including
        // adapter still being null.
        if (resultCode == RESULT_OK && requestCode == 102) {

            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e){}
        }
    }
    
}
