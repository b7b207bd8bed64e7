package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Target of Ac_dlImgs' "downloading, tap to stop" notification: clears "showDlingNotif", so the
 * download stops before its next image, and closes.
 */
public class Blk3 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit().putBoolean("showDlingNotif", false).commit();
        finish();
    }
}
