/*
 * Downloads each image listed in the local database through the image loader, one after another,
 * with a progress notification. onCreate sets the showDlingNotif preference, reads the list, posts
 * notification 20, starts the first load and finishes at once. The chain then continues through
 * DownloadImageListener, which holds the activity: each completed or failed image advances
 * currentIndex and loads the next. Every step checks showDlingNotif, so setting it false elsewhere
 * stops the chain and cancels the notification.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.tapsell.plus.LocalDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_dlImgs extends Activity {

    DisplayImageOptions displayOptions;
    /**
     * Index of the image being loaded; advanced only by DownloadImageListener.
     */
    int currentIndex = 0;
    androidx.core.app.NotificationCompat.Builder notificationBuilder;
    SharedPreferences prefs;
    NotificationManager notificationManager;
    /**
     * Rows from LocalDatabase.getImages, each a HashMap whose "smg" key holds the image uri.
     */
    ArrayList imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayOptions = Ac_Splash.getDisplayOptions();
        prefs = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Resetting the flag lets a new run proceed after an earlier stop; commit writes it before
        // the first check.
        editor.putBoolean("showDlingNotif", true);
        editor.commit();
        startDownload();
    }

    private void startDownload() {
        LocalDatabase dataBaseHelper = new LocalDatabase(getApplicationContext());
        imageList = dataBaseHelper.getImages();
        dataBaseHelper.close();
        showNotification();
        loadNextImages();
        // The activity shows no layout; loading goes on through the listeners after it finishes.
        finish();
    }

    public void showNotification() {

        Intent resultIntent = new Intent(this, Blk3.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Kept in a field so the listener can update the same notification; progress stays
        // indeterminate until the first image ends.
        notificationBuilder =
                new androidx.core.app.NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notif_32)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notif_72))
                        .setContentTitle("دریافت تصاویر دستور پخت ها")
                        .setContentText("در حال دریافت ، برای توقف اینجا کلیک کنید")
                        .setTicker("دریافت تصاویر")
                        .setOngoing(true)
                        .setProgress(0, 0, true)
                        .setAutoCancel(true);

        notificationBuilder.setContentIntent(resultPendingIntent);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(20, notificationBuilder.build());

    }

    public void loadNextImages() {
        // Read before every image, defaulting to true, so a stop takes effect at the next step.
        if (prefs.getBoolean("showDlingNotif", true)) {
            // imageList must hold a row at currentIndex; an empty list makes get throw here.
            ImageLoader.getInstance().loadImage((String) ((HashMap) imageList.get(currentIndex)).get("smg"), displayOptions, new DownloadImageListener(this));
            // fetch a few further images into the cache
            if (currentIndex + 6 < imageList.size()) {
                ImageLoader.getInstance().loadImage((String) ((HashMap) imageList.get(currentIndex + 3)).get("smg"), displayOptions, new SimpleImageLoadingListener());
                ImageLoader.getInstance().loadImage((String) ((HashMap) imageList.get(currentIndex + 4)).get("smg"), displayOptions, new SimpleImageLoadingListener());
                ImageLoader.getInstance().loadImage((String) ((HashMap) imageList.get(currentIndex + 5)).get("smg"), displayOptions, new SimpleImageLoadingListener());
            }
        } else {
            notificationManager.cancel(20);
            Toast.makeText(getApplicationContext(), "دانلود متوقف شد", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves on after each picture, loaded or not: the notification shows the progress, and after
     * the last picture it says the download is done.
     */
    static class DownloadImageListener extends SimpleImageLoadingListener {
        final Ac_dlImgs activity;

        DownloadImageListener(Ac_dlImgs activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            next();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            next();
        }

        private void next() {
            // Success and failure both advance, so one bad image does not stop the chain.
            activity.currentIndex++;
            if (activity.currentIndex < activity.imageList.size()) {
                // Progress shows images done out of the total; with 50 images, after the first it
                // reads 1 of 50.
                activity.notificationBuilder.setProgress(activity.imageList.size(), activity.currentIndex, false);
                activity.notificationManager.notify(20, activity.notificationBuilder.build());
                activity.loadNextImages();
            } else {
                // After the last image the bar is removed and the notification is no longer
                // ongoing, so it can be dismissed.
                activity.notificationBuilder.setContentText("دریافت تصاویر به پایان رسید")
                        .setProgress(0, 0, false).setOngoing(false);
                activity.notificationManager.notify(20, activity.notificationBuilder.build());
            }
        }
    }
}
