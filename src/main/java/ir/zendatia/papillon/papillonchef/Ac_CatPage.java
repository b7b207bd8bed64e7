/*
 * Shows the sub-categories of one parent category as a grid of image tiles, with a sliding side
 * menu. onCreate reads the parent id and name from the Intent extras, builds the menu, starts
 * CategoryLoadTask off the UI thread and wires the action-bar buttons. populateCategories then
 * builds rows of tiles from the categories list, which must already be filled. While the side menu
 * is open, the back key and the hardware menu key close it instead of leaving the screen.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

import ir.tapsell.plus.LocalDatabase;

public class Ac_CatPage extends Activity{

    LocalDatabase categoryStore;

    ArrayList categories;
    Typeface typeface;
    SlidingMenu slidingMenu;

    SlidingMenuHelper slidingMenuHelper;
    String categoryId;
    String categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_catlist);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        Ac_Splash.initActivity(this);
        // getExtras() is dereferenced directly, so the launching Intent must carry "cpid" and
        // "cpname".
        categoryId = this.getIntent().getExtras().getString("cpid");
        categoryName = this.getIntent().getExtras().getString("cpname");
        typeface = AppUtils.getFontTypeFace(this.getApplicationContext());

        setupMenu();

        // executeOnExecutor only exists from API 11, so older devices fall back to plain
        // execute().
        if (android.os.Build.VERSION.SDK_INT < 11)
            new CategoryLoadTask(this).execute();
        else
            new CategoryLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        TextView tv_cat_title = findViewById(R.id.tv_title);
        tv_cat_title.setText(categoryName);
        tv_cat_title.setTypeface(typeface);

        findViewById(R.id.rel_acbar_refresh).setOnClickListener(new RefreshClickListener(this));
    }

    private void setupMenu(){

        slidingMenuHelper = new SlidingMenuHelper(this);
        slidingMenu = slidingMenuHelper.createMenu();

        findViewById(R.id.menuLogo).setOnClickListener(new MenuLogoClickListener(this));
        findViewById(R.id.rel_acbar_back).setOnClickListener(new BackClickListener(this));

    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returning false stops the system options menu from opening, so the menu key only toggles
        // the sliding menu.
        slidingMenu.toggle(true);
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!slidingMenu.isMenuShowing())
            this.finish();
        else
            slidingMenu.toggle(true);
    }

    // Lays out the categories in rows of numCol equally weighted items
    public void populateCategories(int numCol){

        LinearLayout ll_page1 = findViewById(R.id.ll_page1);
        LayoutInflater inf = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int i = 0;
        while (i < categories.size()){

            LinearLayout ll = new LinearLayout(Ac_CatPage.this);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(dpToPx(3), dpToPx(5), dpToPx(3), dpToPx(1));
            ll.setWeightSum(numCol);
            ll.setLayoutParams(params);

            int j = 0;
            // i advances in both loops, so a short last row ends as soon as the list runs out.
            while (j < numCol && i < categories.size()) {
                View convertView = inf.inflate(R.layout.b_cats, null);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                convertView.setLayoutParams(params2);
                TextView tv_cat_title = convertView.findViewById(R.id.cats_title);
                tv_cat_title.setText((CharSequence) ((HashMap)categories.get(i)).get("name"));
                tv_cat_title.setTypeface(typeface);

                CSIMG img = convertView.findViewById(R.id.cats_img);

                Picasso.with(getApplicationContext()).load("file:///android_asset/imgs/c" + (String) ((HashMap) categories.get(i)).get("id") + ".jpg")
                        .placeholder(R.drawable.defpic)
                        .error(R.drawable.defpic)
                        .into(img);

                RelativeLayout rel = convertView.findViewById(R.id.cats_rel);

                // The listener gets the list index, not the id, so it depends on the order of
                // categories.
                rel.setOnClickListener(new CategoryClickListener(Ac_CatPage.this, i));
                ll.addView(convertView);
                i = i + 1;
                j = j + 1;
            }

            ll_page1.addView(ll);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (slidingMenuHelper != null)
            slidingMenuHelper.refresh();
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The cast truncates. At density 1.5, 3 dp is 4.5 and becomes 4 px; at density 2.0, 5 dp
        // becomes 10 px.
        return (int) (dp * (displayMetrics.density));
    }

}
