package ir.tapsell.plus;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Ac_Article;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util3.ExArticleLike;

import org.json.JSONArray;

/**
 * Article likes. They are kept in LocalDatabase's likes table and sent to the server in batches by
 * ExArticleLike. The screen shows the server count plus one while the article is liked here.
 */
public abstract class ArticleLikes {

    public static boolean isLiked(Context context, String id) {
        LocalDatabase db = new LocalDatabase(context);
        boolean liked = db.isLiked(LocalDatabase.LIKE_ARTICLE, id);
        db.close();
        return liked;
    }

    /**
     * Records the likes the server already has, from a page of the liked-ones list.
     */
    public static void recordServerLikes(Context context, JSONArray articles) {
        try {
            LocalDatabase db = new LocalDatabase(context);
            try {
                for (int n = 0; n < articles.length(); n++) {
                    db.addLike(LocalDatabase.LIKE_ARTICLE, articles.getJSONObject(n).getString("id"), 1);
                }
            } finally {
                db.close();
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Like; likes is the server count without this user's like.
     */
    public static void like(Ac_Article activity, String id, int likes, ImageView heartBig, ImageView likeIcon, TextView likeNum) {
        LocalDatabase db = new LocalDatabase(activity);
        db.Update_NewState(LocalDatabase.LIKE_ARTICLE, id, 1);
        if (!db.isLiked(LocalDatabase.LIKE_ARTICLE, id))
            db.addLike(LocalDatabase.LIKE_ARTICLE, id, 0);
        db.close();
        new ExArticleLike(activity).start();
        heartBig.setImageResource(R.drawable.heart_big_on);
        likeIcon.setImageResource(R.drawable.article_like_on);
        likeNum.setText(NumberFormatter.formatRank(likes + 1));
    }

    /**
     * Unlike; only an unlike of a like the server has is queued (see LocalDatabase.Update_NewState).
     */
    public static void unlike(Ac_Article activity, String id, int likes, ImageView heartBig, ImageView likeIcon, TextView likeNum) {
        LocalDatabase db = new LocalDatabase(activity);
        db.Update_NewState(LocalDatabase.LIKE_ARTICLE, id, 0);
        db.close();
        new ExArticleLike(activity).start();
        heartBig.setImageResource(R.drawable.heart_big_off);
        likeIcon.setImageResource(R.drawable.article_like_off);
        likeNum.setText(NumberFormatter.formatRank(likes));
    }
}
