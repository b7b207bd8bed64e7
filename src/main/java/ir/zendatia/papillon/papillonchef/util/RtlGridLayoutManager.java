/*
 * Grid layout manager that always lays items out right to left, whatever the RecyclerView's own
 * layout direction is. Each constructor only passes its arguments through to GridLayoutManager.
 */
package ir.zendatia.papillon.papillonchef.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returning true here makes the first span of each row sit at the right edge.
     */
    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
