package ir.zendatia.papillon.papillonchef;

import android.view.View;

import ir.tapsell.plus.OnCommentActionListener;

class HideCommentCallback implements OnCommentActionListener {
    final ArticleLongClickListener outer;

    HideCommentCallback(ArticleLongClickListener outer) {
        this.outer = outer;
    }

    /**
     * Marks the comment at the listener's position as hidden in the article's list and hides its
     * row view, so data and screen agree.
     */
    @Override
    public void onSuccess() {
        outer.article.comments.get(outer.position).put("hidden", "1");
        outer.view.setVisibility(View.GONE);
    }
}
