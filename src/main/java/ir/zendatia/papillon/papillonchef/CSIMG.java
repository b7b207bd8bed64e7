package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.util.AttributeSet;

import ir.zendatia.papillon.papillonchef.util2.CIMG3;

/**
 * A square circular image (category pictures): its height follows its width.
 */
public class CSIMG extends CIMG3 {

	public CSIMG(Context context) {
		super(context);
	}

	public CSIMG(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
