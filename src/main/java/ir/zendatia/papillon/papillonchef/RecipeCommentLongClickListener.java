/*
 * Opens the comment options dialog when a recipe comment is long-pressed. It keeps the row's view
 * along with the index so that RecipeHideCommentCallback can hide it in place. Returning true
 * consumes the press.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import ir.tapsell.plus.CommentOptionsDialog;

import java.util.HashMap;

class RecipeCommentLongClickListener implements View.OnLongClickListener {

    final Ac_Recipe recipe;
    final HashMap comment;
    final int position;
    final View commentView;

    RecipeCommentLongClickListener(Ac_Recipe recipe, HashMap comment, int position, View commentView)
    {
        this.recipe = recipe;
        this.comment = comment;
        this.position = position;
        this.commentView = commentView;
    }

    @Override
    public boolean onLongClick(View view)
    {
        // The recipe's u_hid entry is passed to the dialog alongside the comment and the callback.
        Dialog dialog = new CommentOptionsDialog(recipe, comment, recipe.thisRecipe.get("u_hid"), new RecipeHideCommentCallback(this));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
        return true;
    }
}
