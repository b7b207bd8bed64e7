package ir.zendatia.papillon.papillonchef;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class Ac_NewOtpics extends FragmentActivity {
    ArrayList pictureList, pictureCache;
    String categoryFilter = "0", pictureCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_otpics_new);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setTypeface(AppUtils.getFontTypeFace(getApplicationContext()));
        tv.setText("عکس های ارسالی");
        new NewPicturesLoadTask(this).execute();
        findViewById(R.id.rel_acbar_back).setOnClickListener(new NewPicturesBackListener(this));
    }
}
