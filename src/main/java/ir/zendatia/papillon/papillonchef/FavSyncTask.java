/*
 * On a background thread, checks each loaded picture id against the favourites list and brings the
 * local picture likes in line: a favourite not yet liked gets a new like, and a liked id that is
 * no longer a favourite gets its state updated. Ids that are in favourites but not in otpicIds are
 * left untouched.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import ir.tapsell.plus.LocalDatabase;
import ir.zendatia.papillon.papillonchef.util3.ExPicLike;

/**
 * Records the hearts of the loaded pictures as picture likes (a heart likes, no heart unlikes
 * what was liked) and starts the picture-like sync.
 */
public class FavSyncTask extends AsyncTask<Void, Void, Void> {
    final Context context;
    final ArrayList<String> otpicIds;
    final ArrayList<String> favourites;

    FavSyncTask(Context context, ArrayList<String> otpicIds, ArrayList<String> favourites) {
        this.context = context;
        this.otpicIds = otpicIds;
        this.favourites = favourites;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            LocalDatabase db = new LocalDatabase(context);
            for (String hid : otpicIds) {
                boolean liked = db.isLiked(LocalDatabase.LIKE_PICTURE, hid);
                if (favourites.contains(hid) && !liked)
                    db.addLike(LocalDatabase.LIKE_PICTURE, hid, 0);
                else if (!favourites.contains(hid) && liked)
                    db.Update_NewState(LocalDatabase.LIKE_PICTURE, hid, 0);
            }
            db.close();
        } catch (Exception e) {
            // A database failure is only logged; onPostExecute still runs and starts the
            // picture-like sync with whatever was written.
            Logger.logSilently(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        new ExPicLike(context).start();
    }
}
