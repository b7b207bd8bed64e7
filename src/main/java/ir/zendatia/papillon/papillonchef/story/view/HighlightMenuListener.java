/*
 * Handles the two options of the long-press dialog in Adapter_StoryHighlights for one highlight.
 * The first starts Ac_AllStories for that highlight. The second runs a HighlightTask, and
 * HighlightDeleteListener reports back to the adapter's listener when it closes.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.content.Intent;
import android.os.AsyncTask;

import ir.tapsell.plus.HighlightTask;
import ir.tapsell.plus.StoryHighlight;
import ir.tapsell.plus.OptionListener;

// کلاسی جداگانه که منطق کلیک را نگه می‌دارد
class HighlightMenuListener implements OptionListener {
    final Adapter_StoryHighlights adapter;
    final StoryHighlight highlight;

    HighlightMenuListener(Adapter_StoryHighlights adapter, StoryHighlight highlight) {
        this.adapter = adapter;
        this.highlight = highlight;
    }

    /**
     * Uses request code 303 like the adapter's create tile. The added highlight_id and
     * highlight_name extras, taken from a and b, are what set this launch apart from the create
     * tile's.
     */
    @Override
    public void onOption1() {
        Intent intent = new Intent(adapter.activity, Ac_AllStories.class);
        intent.putExtra("user_id", adapter.userId);
        intent.putExtra("highlight_id", highlight.a);
        intent.putExtra("highlight_name", highlight.b);
        adapter.activity.startActivityForResult(intent, 303);
    }

    /**
     * Runs HighlightTask with action 3 for this highlight. Only its onClosed callback reaches the
     * adapter's listener.
     */
    @Override
    public void onOption2() {
        HighlightDeleteListener deleteListener = new HighlightDeleteListener(this);
        // Passes -1 and two nulls where the bottom sheet passes editType and selected story ids.
        HighlightTask deleteTask = new HighlightTask(adapter.activity, adapter.userId, highlight, 3, -1, null, null, deleteListener);
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
