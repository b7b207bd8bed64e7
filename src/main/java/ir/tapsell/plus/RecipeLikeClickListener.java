/*
 * Click listener that keeps the recipe screen's views and like preferences from its constructor.
 * On each click it passes them, with the clicked view, to Ac_Recipe.handleLikeClick. It holds no
 * changing state of its own.
 */
package ir.tapsell.plus;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Ac_Recipe;

/**
 * The like listener of the recipe screen's big heart and action-bar like; both run
 * Ac_Recipe.handleLikeClick.
 */
public final class RecipeLikeClickListener implements View.OnClickListener {
    private final Ac_Recipe activity;
    private final ImageView heartBig;
    private final ImageView likeIcon;
    private final RecipeLikeListener xv;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;
    private final TextView likeNum;

    public RecipeLikeClickListener(Ac_Recipe activity, ImageView heartBig, ImageView likeIcon, RecipeLikeListener xv, SharedPreferences prefs, SharedPreferences.Editor editor, TextView likeNum) {
        this.activity = activity;
        this.heartBig = heartBig;
        this.likeIcon = likeIcon;
        this.xv = xv;
        this.prefs = prefs;
        this.editor = editor;
        this.likeNum = likeNum;
    }

    @Override
    public void onClick(View view) {
        // likeIcon goes before heartBig here, the reverse of the constructor's order.
        Ac_Recipe.handleLikeClick(activity, likeIcon, heartBig, xv, prefs, editor, likeNum, view);
    }
}
