/*
 * Image view measured with a height spec equal to its width spec, which gains 30dp of size once
 * doIt has been called.
 */
package ir.zendatia.papillon.papillonchef.util2;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class Rimg_Small_Pic extends AppCompatImageView {
    public Rimg_Small_Pic(Context context) {
        super(context);
    }
    int plus = 0;

    public void doIt() {
        plus = dpToPx(30);
    }

    public int dpToPx(int dp) {
        // Converts dp to pixels by screen density and truncates the result; 30dp at density 2.5
        // gives 75.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // plus adds to the spec's size bits while keeping the width's measure mode.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec + plus);
    }

    public Rimg_Small_Pic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
