/*
 * Acts as an entry activity that either shuts the app down or forwards once to Ac_Splash,
 * depending on an "exit" boolean extra. With exit set, onResume finishes it and, when online,
 * starts the like sync and story stats flush tasks on the shared thread pool, then clears the
 * story cache preferences. Otherwise the first resume starts Ac_Splash and clears
 * isNeedToContinue, so a later resume finishes the activity instead of opening the splash again.
 * onRestart also finishes it and clears the flag.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.tapsell.plus.StoryStatsFlushTask;
import ir.tapsell.plus.LikeSyncTask;
import ir.tapsell.plus.StoryUtils;

public class Blk extends AppCompatActivity {
    private boolean isNeedToContinue = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
        isNeedToContinue = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Intent go_Main = null;
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            boolean input = extras.getBoolean("exit");
            if (input) {
                finish();
                // Each step has its own try, so a failure in one is logged and the later steps
                // still run.
                try {
                    if (NetworkUtils.isOnline(getApplicationContext()))
                        new LikeSyncTask(getApplicationContext()).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
                try {
                    if (NetworkUtils.isOnline(getApplicationContext()))
                        new StoryStatsFlushTask(getApplicationContext()).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
                try {
                    StoryUtils.getCachePrefs(getApplicationContext()).edit().clear().apply();
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            } else {
                if (isNeedToContinue) {
                    go_Main = new Intent(Blk.this, Ac_Splash.class);
                    startActivity(go_Main);
                    isNeedToContinue = false;
                } else
                    finish();
            }
        } else {
            if (isNeedToContinue) {
                go_Main = new Intent(Blk.this, Ac_Splash.class);
                startActivity(go_Main);
                isNeedToContinue = false;
            } else
                finish();
        }

    }

}
