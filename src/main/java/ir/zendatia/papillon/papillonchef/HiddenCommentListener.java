/*
 * The adapter, the comment map and the row index are captured when the row is bound, so the dialog
 * and the HideCommentCallback built from this listener act on that exact row. Returning true
 * consumes the long press so no click follows.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import ir.tapsell.plus.CommentOptionsDialog;

import java.util.HashMap;

/**
 * A long press on a picture comment opens the CommentOptionsDialog. Its callback hides that comment
 * by the stored position.
 */
class HiddenCommentListener implements View.OnLongClickListener {
    final Ac_Picture.CommentAdapter adapter;
    final HashMap comment;
    final int position;

    HiddenCommentListener(Ac_Picture.CommentAdapter adapter, HashMap comment, int position)
    {
        this.adapter = adapter;
        this.comment = comment;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view)
    {
        // The dialog receives the adapter's picture activity, the comment, that activity's
        // myPicture.n value and the callback.
        Dialog dialog = new CommentOptionsDialog(adapter.picture, comment, adapter.picture.myPicture.n, new HideCommentCallback(this));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
        return true;
    }
}
