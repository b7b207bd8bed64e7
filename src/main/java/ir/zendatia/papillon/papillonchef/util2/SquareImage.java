/*
 * Image view that measures with its width spec on both axes, so under an exact width it comes out
 * square.
 */
package ir.zendatia.papillon.papillonchef.util2;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImage extends AppCompatImageView {
	public static final String scrambledText = "@[t0lJUxk.{yi!7a\"";

	public SquareImage(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public SquareImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
