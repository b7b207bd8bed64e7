package ir.zendatia.papillon.papillonchef.story.view.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tooltip: a content view shown in a popup next to an anchor view, below it for Gravity.BOTTOM
 * and above it otherwise, centred on the anchor and kept inside the screen. Built with Builder.
 */
public class SimpleTooltip {
    private final View anchorView;
    private final View contentView;
    private final int gravity;
    private final float margin;
    private final PopupWindow popupWindow;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        contentView = builder.contentView;
        gravity = builder.gravity;
        margin = builder.margin;
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for outside touches to reach the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popupWindow.setFocusable(builder.modal);
    }

    /**
     * Shows the tooltip once the anchor has been laid out.
     */
    public void show() {
        anchorView.post(() -> {
            if (anchorView.getWindowToken() == null) {
                return;
            }
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = contentView.getMeasuredWidth();
            int height = contentView.getMeasuredHeight();
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            int screenWidth = anchorView.getResources().getDisplayMetrics().widthPixels;
            int x = location[0] + anchorView.getWidth() / 2 - width / 2;
            x = Math.max(0, Math.min(x, screenWidth - width));
            int y = gravity == Gravity.BOTTOM
                    ? location[1] + anchorView.getHeight() + (int) margin
                    : location[1] - height - (int) margin;
            popupWindow.showAtLocation(anchorView.getRootView(), Gravity.NO_GRAVITY, x, Math.max(0, y));
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private View contentView;
        private int gravity = Gravity.BOTTOM;
        private float margin;
        private boolean dismissOnOutsideTouch = true;
        private boolean modal;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        /**
         * textViewId names the content's text view (0 for none); the content is shown as it is.
         */
        public Builder contentView(View contentView, int textViewId) {
            this.contentView = contentView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        /**
         * The distance in pixels between the anchor and the tooltip.
         */
        public Builder margin(float margin) {
            this.margin = margin;
            return this;
        }

        /**
         * A modal tooltip takes the focus, so touches outside it do not reach the screen below.
         */
        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public SimpleTooltip build() {
            if (contentView == null) {
                contentView = new TextView(context);
            }
            return new SimpleTooltip(this);
        }
    }
}
