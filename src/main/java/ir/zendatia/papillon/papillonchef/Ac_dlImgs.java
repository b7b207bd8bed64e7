package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_dlImgs extends Activity {

    DisplayImageOptions displayOptions;
    int currentIndex = 0;
    androidx.core.app.NotificationCompat.Builder notificationBuilder;
    SharedPreferences prefs;
    NotificationManager notificationManager;
    ArrayList imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayOptions = Ac_Splash.getDisplayOptions();
        prefs = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showDlingNotif", true);
        editor.commit();
        startDownload();
    }

    private void startDownload() {
        FoodDatabase dataBaseHelper = new FoodDatabase(getApplicationContext());
        imageList = dataBaseHelper.getImages();
        dataBaseHelper.close();
        showNotification();
        loadNextImages();
        finish();
    }

    public void showNotification() {

        Intent resultIntent = new Intent(this, Blk3.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationBuilder =
                new androidx.core.app.NotificationCompat.Builder(this)
                        .a(R.drawable.notif_32)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notif_72))
                        .a("دریافت تصاویر دستور پخت ها")
                        .b("در حال دریافت ، برای توقف اینجا کلیک کنید")
                        .d("دریافت تصاویر")
                        .b(true)
                        .setProgress(0, 0, true)
                        .a(true);

        notificationBuilder.a(resultPendingIntent);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(20, notificationBuilder.a());

    }

    public void loadNextImages() {
        if (prefs.getBoolean("showDlingNotif", true)) {
            ImageLoader.getInstance().loadImage((String) ((HashMap) imageList.get(currentIndex)).get("smg"), displayOptions, new DownloadImageListener(this));
            // fetch a few further images into the cache
            if (currentIndex + 6 < imageList.size()) {
                ImageLoader.getInstance().loadImageSync((String) ((HashMap) imageList.get(currentIndex + 3)).get("smg"), displayOptions);
                ImageLoader.getInstance().loadImageSync((String) ((HashMap) imageList.get(currentIndex + 4)).get("smg"), displayOptions);
                ImageLoader.getInstance().loadImageSync((String) ((HashMap) imageList.get(currentIndex + 5)).get("smg"), displayOptions);
            }
        } else {
            notificationManager.cancel(20);
            Toast.makeText(getApplicationContext(), "دانلود متوقف شد", Toast.LENGTH_LONG).show();
        }
    }
}
