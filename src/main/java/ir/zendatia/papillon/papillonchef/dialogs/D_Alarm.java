/*
 * Lets the user pick a delay of 0–10 hours and 0–59 minutes. It then schedules an AlarmManager
 * wake-up that opens Blk2 with input "play" once that delay has passed. Before scheduling, it sets
 * playAlarm in "UI_Properties". Afterwards it posts an ongoing notification whose tap opens Blk2
 * with input "cancel". hour and minute start from the constructor arguments and change only
 * through the four plus/minus buttons, which refresh their labels each time.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Blk2;
import ir.zendatia.papillon.papillonchef.R;

import java.util.Calendar;

public class D_Alarm extends Dialog {

    Activity activity;
    TextView titleView;
    /**
     * The length of the delay, not a clock time.
     */
    private int hour, minute;
    public D_Alarm(Activity a, int h, int m) {
        super(a);
        activity = a;
        hour = h;
        minute = m;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_alarm);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Same sizing rule as the other dialogs, using 95% of the screen instead of 90%, and 55%
        // of the width in landscape.
        int dialogWidth = (int) (displayMetrics.widthPixels * .95);
        int dialogHeight = (int) (displayMetrics.heightPixels * .95);
        if (dialogWidth > dialogHeight)
            dialogWidth = (int) (displayMetrics.widthPixels * .55);
        if (getWindow() != null)
            getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setupControls();
    }

    private void setupControls() {
        final Typeface typeface = AppUtils.getFontTypeFace(activity);
        titleView = findViewById(R.id.tv_title);
        titleView.setTypeface(typeface);
        final TextView minuteView = findViewById(R.id.alarm_min_tv);
        minuteView.setTypeface(typeface);
        final TextView hourView = findViewById(R.id.alarm_hour_tv);
        hourView.setTypeface(typeface);
        TextView cancelView = findViewById(R.id.alarm_cancel);
        cancelView.setTypeface(typeface);
        TextView setButton = findViewById(R.id.alarm_set);
        setButton.setTypeface(typeface);
        hourView.setText(NumberFormatter.format(hour));
        minuteView.setText(NumberFormatter.format(minute));
        findViewById(R.id.alarm_min_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minutes wrap around: 59 plus one gives 0, and 0 minus one gives 59. The hour
                // does not change.
                if (minute<59)
                    minute = minute + 1;
                else
                    minute = 0;
                minuteView.setText(NumberFormatter.format(minute));
            }
        });
        findViewById(R.id.alarm_min_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (minute>0)
                    minute = minute - 1;
                else
                    minute = 59;
                minuteView.setText(NumberFormatter.format(minute));
            }
        });
        findViewById(R.id.alarm_hour_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hours are clamped instead: minus stops at 0 and plus stops at 10.
                if (hour>0)
                    hour = hour - 1;
                else
                    hour = 0;
                hourView.setText(NumberFormatter.format(hour));
            }
        });
        findViewById(R.id.alarm_hour_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hour<10)
                    hour = hour + 1;
                else
                    hour = 10;
                hourView.setText(NumberFormatter.format(hour));
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero delay is ignored and the dialog stays open.
                if (hour==0 && minute==0)
                    return;

                // The delay is added to the current time, so at 14:20 with 1 hour 45 minutes the
                // alarm fires at 16:05. Adding 0 seconds changes nothing.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.SECOND, 0);
                cal.add(Calendar.MINUTE, minute);
                cal.add(Calendar.HOUR, hour);

                Intent wgl = new Intent(activity, Blk2.class);
                wgl.putExtra("input", "play");
                SharedPreferences UIPrefs = activity.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = UIPrefs.edit();
                editor.putBoolean("playAlarm", true);
                editor.apply();
                // The fixed request code 4567 with FLAG_CANCEL_CURRENT cancels any earlier pending
                // intent for the same Blk2 "play" intent. As a result, only the most recently set
                // alarm can fire.
                PendingIntent pintAlarm = PendingIntent.getActivity(activity, 4567,
                        wgl, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintAlarm);

                dismiss();
                // With a fixed id, a later alarm's notification replaces the earlier one instead
                // of stacking.
                int notificationId = 21;
                Intent intent = new Intent(activity, Blk2.class);
                intent.putExtra("input","cancel");
                // Uses request code 0 with no flags. Tapping the notification opens Blk2 with
                // "cancel".
                PendingIntent cancelIntent = PendingIntent.getActivity(activity, 0, intent, 0);
                String text;
                // With hour 0 and minute 15 only minutes are named; with hour 2 and minute 0 only
                // hours are named. The text is used only as the ticker.
                if (hour==0)
                    text = "زنگ هشدار غذا در " + minute + " دقیقه";
                else if (minute==0)
                    text = "زنگ هشدار غذا در " + hour + " ساعت";
                else
                    text = "زنگ هشدار غذا در " + hour + " ساعت و" + minute + " دقیقه";

                // A notification failure is recorded through Logger. The alarm is already
                // scheduled and the dialog dismissed by then.
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // Create the NotificationChannel, but only on API 26+ because
                        // the NotificationChannel class is new and not in the support library
                        String CHANNEL_ID = "General_Default";

                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "General", NotificationManager.IMPORTANCE_HIGH);
                        mChannel.setDescription("General notifications.");
                        mChannel.enableLights(true);
                        mChannel.setLightColor(Color.BLUE);
                        mChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                        mChannel.setVibrationPattern(new long[]{0});
                        mChannel.enableVibration(true);
                        NotificationManager notifManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        notifManager.createNotificationChannel(mChannel);
                    }
                    // "General_Default" must match the channel created above on API 26 and later.
                    // setOngoing keeps the notification from being swiped away, and setAutoCancel
                    // removes it when it is tapped.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity, "General_Default")
                            .setSmallIcon(R.drawable.notif_32)
                            .setLargeIcon(BitmapFactory.decodeResource(activity.getResources() , R.drawable.notif_72))
                            .setContentTitle("زنگ هشدار غذا فعال است")
                            .setContentText("برای غیرفعال کردن اینجا را لمس کنید")
                            .setTicker(text)
                            .setAutoCancel(true)
                            .setOngoing(true)
                            .setContentIntent(cancelIntent);
                    mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
                    NotificationManager notificationManager =
                            (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notificationId, mBuilder.build());
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }
        });

    }


}
