/*
 * Image view whose height spec is its width spec plus an extra size that doIt chooses from a list
 * position.
 */
package ir.zendatia.papillon.papillonchef.util2;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class Rimg2 extends AppCompatImageView {
    public Rimg2(Context context) {
        super(context);
    }
    int plus = 0;

    /**
     * Multiples of 5 get 80dp and other even positions 40dp, while odd positions get nothing; for
     * example, 10 gives 80dp, 4 gives 40dp and 3 gives 0. The call only affects measures that
     * happen after it.
     */
    public void doIt(int position) {
        if (position % 5 == 0) {
            plus = dpToPx(80);
        } else if (position % 2 == 0) {
            plus = dpToPx(40);
        } else {
            plus = 0;
        }
    }

    public int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adding pixels to the width spec raises its size bits and keeps its mode, so the height
        // spec has the width's mode and a size of width plus plus.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec + plus);
    }

    public Rimg2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
