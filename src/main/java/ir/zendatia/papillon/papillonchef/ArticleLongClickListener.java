/*
 * Opens a CommentOptionsDialog when an article's comment row is long-pressed. It passes the
 * comment, the article's "u_hid" value and a HideCommentCallback that points back here; that
 * callback's onSuccess uses this listener's article, position and view to mark the comment hidden
 * and hide the row.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import ir.tapsell.plus.CommentOptionsDialog;

import java.util.HashMap;

class ArticleLongClickListener implements View.OnLongClickListener {
    final Ac_Article article;
    final HashMap comment;
    final int position;
    final View view;

    ArticleLongClickListener(Ac_Article article, HashMap comment, int position, View view) {
        this.article = article;
        this.comment = comment;
        this.position = position;
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        Dialog dialog = new CommentOptionsDialog(article,
                comment, article.thisArticle.get("u_hid"),
                new HideCommentCallback(this)
        );

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        // Returning true consumes the long press.
        return true;
    }
}
