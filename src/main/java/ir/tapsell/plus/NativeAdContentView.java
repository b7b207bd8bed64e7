/*
 * Builds a rounded-corner panel for a native ad style. The background takes the style's color, and
 * an optional label sits on the left. An image sits to its right: a single drawable, or a frame
 * animation when the style supplies several entries. The animation starts when the view attaches
 * to a window.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.internal.client.zzay;

import java.util.List;

public final class NativeAdContentView extends RelativeLayout {

    private AnimationDrawable frameAnimation;

    public NativeAdContentView(Context context, StyledDataSet nativeContentStyle, RelativeLayout.LayoutParams bannerParams) {
        super(context);
        // The style must be non-null; it is checked before any of its values are read.
        Checks.checkNotNull(nativeContentStyle);
        ShapeDrawable backgroundShape;
        // All eight radii are 5, so every corner is rounded equally in both directions.
        backgroundShape = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));

        backgroundShape.getPaint().setColor(nativeContentStyle.getColor());
        setLayoutParams(bannerParams);
        setBackground(backgroundShape);
        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label is added only when its text is non-empty, and only then is the image placed to
        // its right.
        if (!TextUtils.isEmpty(nativeContentStyle.getLabelText())) {
            RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(context);
            textView.setLayoutParams(textParam);
            // The fixed id lets the image's RIGHT_OF rule refer to the label.
            textView.setId(1195835393);
            textView.setTypeface(Typeface.DEFAULT);
            textView.setText(nativeContentStyle.getLabelText());
            textView.setTextColor(nativeContentStyle.getLabelColor());
            textView.setTextSize(nativeContentStyle.getTextSize());
            zzay.zzb();
            // The value 4 is converted to pixels by BodyDigestHelper and used as left and right
            // padding; top and bottom stay 0.
            int padding = BodyDigestHelper.toPixels(context, 4);
            zzay.zzb();
            textView.setPadding(padding, 0, BodyDigestHelper.toPixels(context, 4), 0);
            addView(textView);
            imageParam.addRule(RIGHT_OF, textView.getId());

        }

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(imageParam);
        imageView.setId(1195835394);
        List<NullableItem> entries = nativeContentStyle.getEntries();
        // Two or more entries become animation frames, each shown for the style's width value,
        // used as a duration in milliseconds.
        if (entries != null && entries.size() > 1) {
            frameAnimation = new AnimationDrawable();
            for (NullableItem mediaContent : entries) {
                try {
                    Drawable drawable = (Drawable) ObjectUnwrapper.unwrap(mediaContent.getImageWrapper());
                    frameAnimation.addFrame(drawable, nativeContentStyle.getWidth());
                } catch (Exception e) {
                    Logger3.logError("Error while getting drawable.", e);
                }
            }
            imageView.setBackground(frameAnimation);
        } else if (entries != null && entries.size() == 1) {
            try {
                Drawable drawable = (Drawable) ObjectUnwrapper.unwrap(entries.get(0).getImageWrapper());
                imageView.setImageDrawable(drawable);
            } catch (Exception e) {
                Logger3.logError("Error while getting drawable.", e);
            }
        }
        addView(imageView);

    }

    @Override
    public final void onAttachedToWindow() {
        // Only the multi-frame case creates an animation, so otherwise frameAnimation is null and
        // nothing starts.
        if (frameAnimation != null) {
            frameAnimation.start();
        }
        super.onAttachedToWindow();
    }

    /**
     * Shared by all instances; as a static field it is set before any constructor reads it.
     */
    private static final float[] cornerRadii = {5f, 5f, 5f, 5f, 5f, 5f, 5f, 5f};

}
