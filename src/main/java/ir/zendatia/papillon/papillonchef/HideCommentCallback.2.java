package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.qC;

class HideCommentCallback implements qC {

    final HiddenCommentListener listener;

    HideCommentCallback(HiddenCommentListener listener)
    {
        this.listener = listener;
    }

    /**
     * Marks the long-pressed comment hidden in place and redraws the whole comment list.
     */
    @Override
    public void a()
    {
        listener.adapter.picture.mComments.get(listener.position).put("hidden", "1");
        listener.adapter.notifyDataSetChanged();
    }
}
