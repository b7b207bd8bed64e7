/*
 * On success, sets hidden to "1" in the recipe's comment map at the captured index and collapses
 * that row's view directly, without reloading the list.
 */
package ir.zendatia.papillon.papillonchef;

import android.view.View;

import ir.tapsell.plus.OnCommentActionListener;

class RecipeHideCommentCallback implements OnCommentActionListener {

    final RecipeCommentLongClickListener listener;

    RecipeHideCommentCallback(RecipeCommentLongClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onSuccess()
    {
        listener.recipe.comments.get(listener.position).put("hidden", "1");
        listener.commentView.setVisibility(View.GONE);
    }
}
