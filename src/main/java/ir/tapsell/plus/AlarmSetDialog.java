/*
 * Dialog that lets the user pick a countdown in hours and minutes, then schedules a wake-up alarm
 * that opens Blk2 with input "play" and posts an ongoing notification whose tap opens Blk2 with
 * input "cancel". The hour and minute fields hold the current selection: the four plus/minus
 * listeners change them and refresh the two text views, and the set listener reads them. onCreate
 * inflates the layout and sizes the window before setupViews binds the views. Pressing set while
 * both fields are zero does nothing.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import ir.zendatia.papillon.papillonchef.Blk2;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;

import java.util.Calendar;

public class AlarmSetDialog extends Dialog {

    /**
     * Used as the context for intents, preferences, system services and resources, and as the
     * owner passed to the Dialog constructor.
     */
    Activity activity;
    /**
     * Countdown selection seeded by the constructor, which does not check the range; only the
     * button listeners bound the values.
     */
    private int hour, minute;

    public AlarmSetDialog(Activity activity, int hour, int minute) {
        super(activity);
        this.activity = activity;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Requires setContentView to have run first, since findViewById returns null for views that
     * are not yet inflated and the setText calls would then fail.
     */
    private void setupViews() {
        final TextView minuteTextView = findViewById(R.id.alarm_min_tv);
        final TextView hourTextView = findViewById(R.id.alarm_hour_tv);
        final TextView cancel = findViewById(R.id.alarm_cancel);
        final TextView set = findViewById(R.id.alarm_set);

        hourTextView.setText(NumberFormatter.format(hour));
        minuteTextView.setText(NumberFormatter.format(minute));

        // Minutes wrap around: 59 plus one becomes 0 and 0 minus one becomes 59, with no carry
        // into the hour.
        findViewById(R.id.alarm_min_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (minute < 59) {
                    minute++;
                } else {
                    minute = 0;
                }
                minuteTextView.setText(NumberFormatter.format(minute));
            }
        });
        findViewById(R.id.alarm_min_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (minute > 0) {
                    minute--;
                } else {
                    minute = 59;
                }
                minuteTextView.setText(NumberFormatter.format(minute));
            }
        });
        // Hours do not wrap: minus stops at 0 and plus stops at 10, so the longest countdown is 10
        // hours 59 minutes.
        findViewById(R.id.alarm_hour_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hour > 0) {
                    hour--;
                } else {
                    hour = 0;
                }
                hourTextView.setText(NumberFormatter.format(hour));
            }
        });
        findViewById(R.id.alarm_hour_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hour < 10) {
                    hour++;
                } else {
                    hour = 10;
                }
                hourTextView.setText(NumberFormatter.format(hour));
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A 0:00 selection is ignored and the dialog stays open. Otherwise the trigger
                // time is now plus the selection: at 14:20 with hour 1 and minute 45 it is 16:05.
                if (hour != 0 || minute != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.SECOND, 0);
                    calendar.add(Calendar.MINUTE, minute);
                    calendar.add(Calendar.HOUR, hour);

                    Intent intent = new Intent(activity, Blk2.class);
                    intent.putExtra("input", "play");

                    // Stores the playAlarm flag under UI_Properties before the alarm is scheduled;
                    // apply writes to disk asynchronously.
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("UI_Properties", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("playAlarm", true);
                    editor.apply();
                    PendingIntent pendingIntent;
                    // FLAG_IMMUTABLE exists only from API 23, so older devices get the plain flag.
                    // FLAG_CANCEL_CURRENT cancels an earlier matching pending intent with this
                    // request code, so an alarm set earlier from this dialog can no longer fire.
                    if (Build.VERSION.SDK_INT >= 23) {
                        pendingIntent = PendingIntent.getActivity(activity, 4567, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getActivity(activity, 4567, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP counts in wall-clock time and wakes the device; on newer Android
                    // versions set() may deliver the alarm inexactly.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    dismiss();

                    // Second pending intent, used as the notification's tap action. Its request
                    // code of 0 differs from the alarm's, so creating it does not cancel the
                    // alarm's pending intent.
                    intent = new Intent(activity, Blk2.class).putExtra("input", "cancel");
                    if (Build.VERSION.SDK_INT >= 23) {
                        pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                    // The ticker has three forms: minutes only when hour is 0, hours only when
                    // minute is 0, and both otherwise. The guard above ensures at least one of
                    // them is nonzero.
                    String ticker;
                    if (hour == 0) {
                        ticker = "\u0632\u0646\u06af \u0647\u0634\u062f\u0627\u0631 \u063a\u0630\u0627 \u062f\u0631 " + minute + " \u062f\u0642\u06cc\u0642\u0647";
                    } else if (minute == 0) {
                        ticker = "\u0632\u0646\u06af \u0647\u0634\u062f\u0627\u0631 \u063a\u0630\u0627 \u062f\u0631 " + hour + " \u0633\u0627\u0639\u062a";
                    } else {
                        ticker = "\u0632\u0646\u06af \u0647\u0634\u062f\u0627\u0631 \u063a\u0630\u0627 \u062f\u0631 " + hour + " \u0633\u0627\u0639\u062a \u0648" + minute + " \u062f\u0642\u06cc\u0642\u0647";
                    }

                    // Fixed notification id, so a new alarm replaces the previous notification
                    // instead of adding a second one.
                    int id = 21;
                    String contentText = "\u0628\u0631\u0627\u06cc \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u06a9\u0631\u062f\u0646 \u0627\u06cc\u0646\u062c\u0627 \u0631\u0627 \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f";
                    String contentText2 = "\u0632\u0646\u06af \u0647\u0634\u062f\u0627\u0631 \u063a\u0630\u0627 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a";

                    try {
                        // Channels are required from Android O. Re-registering an existing id
                        // keeps the settings already in place, and the importance passed to the
                        // constructor is replaced by IMPORTANCE_DEFAULT before registration.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            CharSequence name = "General";
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            NotificationChannel mChannel = new NotificationChannel("General_Default", name, importance);
                            mChannel.setDescription("General notifications.");
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.BLUE);
                            mChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                            mChannel.setVibrationPattern(new long[]{0});
                            mChannel.enableVibration(true);
                            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.createNotificationChannel(mChannel);
                        }
                        // The channel id is passed on every version and ignored before O.
                        // setOngoing stops the user from swiping the notification away, while
                        // setAutoCancel removes it once tapped.
                        NotificationCompat.Builder notification = new NotificationCompat.Builder(activity, "General_Default")
                                .setSmallIcon(R.drawable.ic_notif1)
                                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_notif2))
                                .setContentTitle(contentText2)
                                .setContentText(contentText)
                                .setTicker(ticker)
                                .setAutoCancel(true)
                                .setOngoing(true)
                                .setContentIntent(pendingIntent);

                        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        final NotificationManager mNotifyMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyMgr.notify(id, notification.build());
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_alarm);

        // Width is 95% of the screen width, or 55% when width exceeds height. On 2340x1080, 95%
        // gives 2223 against 1026, so the width becomes 1287.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int w = (int) (0.95 * dm.widthPixels);
        int h = (int) (0.95 * dm.heightPixels);
        if (w > h) {
            w = (int) (0.55 * dm.widthPixels);
        }

        if (getWindow() != null) {
            getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setupViews();
    }
}
