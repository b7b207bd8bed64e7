package ir.zendatia.papillon.papillonchef;

import android.view.View;

import ir.tapsell.plus.OnCommentActionListener;

class HideCommentCallback implements OnCommentActionListener {
    final ArticleLongClickListener outer;

    final HiddenCommentListener listener;

    HideCommentCallback(ArticleLongClickListener outer) {
        this.outer = outer;
        this.listener = null;
    }

    HideCommentCallback(HiddenCommentListener listener)
    {
        this.outer = null;
        this.listener = listener;
    }

    /**
     * Marks the comment at the listener's position as hidden in the article's list and hides its
     * row view, so data and screen agree.
     *
     * Made for a picture's comment list, it marks the long-pressed comment hidden in place and
     * redraws the whole comment list.
     */
    @Override
    public void onSuccess() {
        if (outer != null) {
            outer.article.comments.get(outer.position).put("hidden", "1");
            outer.view.setVisibility(View.GONE);
            return;
        }
        listener.adapter.picture.mComments.get(listener.position).put("hidden", "1");
        listener.adapter.notifyDataSetChanged();
    }
}
