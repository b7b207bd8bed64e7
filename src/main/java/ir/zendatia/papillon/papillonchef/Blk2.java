/*
 * Handles two alarm-related launches chosen by the "input" extra. The value "play" cancels
 * notification 21 and plays the default alarm sound once through playDefAlarm. Any other value
 * builds a PendingIntent for this activity with request code 4567 and cancels it on AlarmManager,
 * removing a matching scheduled alarm. Both paths finish the activity at once.
 */
package ir.zendatia.papillon.papillonchef;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;


import java.io.IOException;
import java.util.Calendar;

public class Blk2 extends AppCompatActivity {

    private void playDefAlarm() {

        // Runs only when Helper.isAlarmEnabled returns true. Every path through this block ends with "playAlarm"
        // set to false.
        if (Helper.isAlarmEnabled(getApplicationContext())) {
            try {
                // Get default alarm sound, falling back to notification and ringtone
                Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (defaultRingtoneUri == null) {
                    defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    if (defaultRingtoneUri == null) {
                        defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    }
                }

                // Initialize media player and start playing
                final MediaPlayer mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(getApplicationContext(), defaultRingtoneUri);
                    AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    // Playback starts only if the alarm stream volume is above 0; otherwise the
                    // player is never prepared or started.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                        {
                            // Using the alarm stream makes playback follow the same volume checked
                            // just above.
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        }
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    }
                } catch (IOException e) {
                    // An IOException from setDataSource or prepare turns the playAlarm flag off,
                    // and execution then continues to the delayed stop.
                    SharedPreferences sp = getSharedPreferences("UI_Properties", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("playAlarm", false);
                    editor.commit();
                }
                // The delay is the clip length in milliseconds, so the player is stopped and
                // released when one play-through ends. The Handler posts to the looper of the
                // calling thread.
                final int duration = mMediaPlayer.getDuration();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                    }
                }, duration);
            } catch (Exception ex) {
                // Any other failure also shows a long toast, in addition to the flag reset that
                // follows.
                SharedPreferences sp = getSharedPreferences("UI_Properties", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("playAlarm", false);
                editor.commit();
                Toast.makeText(getApplicationContext(), "مشکلی پیش آمد", Toast.LENGTH_LONG).show();
            }

            SharedPreferences sp = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("playAlarm", false);
            editor.commit();
        }
    }

    @Override
    @SuppressLint("UnspecifiedImmutableFlag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, because "input" is read from them without a null
        // check.
        final String input = extras.getString("input");
        if (input != null && input.equals("play")) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancel(21);
            playDefAlarm();
        } else {
            Calendar myAlarmTime = Calendar.getInstance();
            int seconds = 0;
            myAlarmTime.add(Calendar.SECOND, seconds);
            // AlarmManager.cancel only removes alarms whose PendingIntent matches this Blk2 intent
            // and request code 4567.
            Intent intent = new Intent(getApplicationContext(), Blk2.class);
            PendingIntent pending = null;
            // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_CANCEL_CURRENT
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pending = PendingIntent.getActivity(getApplicationContext(), 4567, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pending = PendingIntent.getActivity(getApplicationContext(), 4567, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            // Cancel any scheduled alarm
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            if (am != null) {
                am.cancel(pending);
            }
        }
        // Finishes in both cases. A started sound keeps playing because the posted Runnable, not
        // the activity, holds the player.
        finish();
    }
}
