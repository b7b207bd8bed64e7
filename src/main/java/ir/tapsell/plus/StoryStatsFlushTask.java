package ir.tapsell.plus;

import android.content.Context;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.story.view.SyncStoryStats;

/**
 * Exit task started by Blk: sends the story stats of every type still waiting below their
 * minimum count ("sp_min_views_to_send_1" to "_5"), so none stay unsent after the app closes.
 */
public class StoryStatsFlushTask extends AsyncTask<String, Void, String> {
    private final Context context;

    public StoryStatsFlushTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... args) {
        for (int type = 1; type <= 5; type++) {
            try {
                new SyncStoryStats(context, type).start();
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
        return null;
    }
}
