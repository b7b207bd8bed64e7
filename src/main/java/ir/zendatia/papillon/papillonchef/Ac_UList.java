package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists users related to the user given by the "uhid" extra. The "getType" extra chooses which
 * list is loaded.
 */
public class Ac_UList extends Activity {
    String userHid;
    String type;
    ArrayList<HashMap<String, String>> users;
    Typeface typeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_ulist);

        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        //Retrieve list type and user hid from bundle
        type = getIntent().getExtras().getString("getType");
        userHid = getIntent().getExtras().getString("uhid");

        //init global typeface
        typeface = AppUtils.getFontTypeFace(getApplicationContext());

        // The thread pool keeps this load from queueing behind other AsyncTasks on Honeycomb and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new UserListLoadTask(Ac_UList.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new UserListLoadTask(Ac_UList.this).execute();

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("");
        // Any type other than "getfollowings" gets the followers title. type must not be null,
        // since equals is called on it.
        if (type.equals("getfollowings"))
            tv_title.setText("دنبال می کند");
        else
            tv_title.setText("دنبال کننده ها");
        tv_title.setTypeface(typeface);

        //back click event
        findViewById(R.id.rel_acbar_back).setOnClickListener(new UserListBackClick(Ac_UList.this));
    }
}
