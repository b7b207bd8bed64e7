/*
 * Shows an ad web view in a dialog with an enter animation picked by animationStyle: 1 slides from
 * the top, 2 from the bottom, 3 fades. In displayMode 1 the window wraps its content on a
 * transparent background, and closing plays the matching exit animation before teardown. In
 * displayMode 2 the window is filled with colorHex and closing skips the animation. The base class
 * is built without its dismiss listener, so finishDismiss handles teardown here and does not call
 * onAdClosed.
 */
package com.quabemex.papad;

import static com.quabemex.papad.PapadLog.logException;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class AnimatedAdDialog extends BaseAdDialog {
    private int animationStyle;
    private int displayMode;
    /**
     * Set by the first dismiss so repeated calls during the exit animation do nothing.
     */
    private boolean dismissing;
    private String colorHex;
    private Animation showAnimation;
    private Window window;

    AnimatedAdDialog(Activity activity, int theme, int animationStyle, int displayMode, String colorHex) {
        super(activity, theme, false);
        this.animationStyle = animationStyle;
        this.displayMode = displayMode;
        this.colorHex = colorHex;
        this.dismissing = false;
        try {
            // If getWindow fails, window stays null, setupWindow's calls throw and its catch
            // closes the dialog.
            this.window = getWindow();
        } catch (Exception e) {
            logException(e);
        }
        setupWindow();
    }

    /**
     * Detaches and destroys the web view, then runs the real Dialog.dismiss; webView is nulled so
     * later calls skip the teardown.
     */
    private void finishDismiss() {
        try {
            if (webView != null && container != null) {
                webView.setTag(null);
                webView.clearHistory();
                webView.removeAllViews();
                container.removeView(webView);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            logException(e);
        }
        super.dismiss();
    }

    private void animateDismiss() {
        try {
            if (!dismissing) {
                dismissing = true;
                if (displayMode == 2) {
                    finishDismiss();
                } else if (displayMode == 1) {
                    Animation animation = null;
                    switch (animationStyle) {
                        case 1:
                            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_up);
                            break;
                        case 2:
                            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
                            break;
                        case 3:
                            animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                            break;
                    }
                    // An animationStyle outside 1 to 3 has no exit animation, so the dialog closes
                    // at once.
                    if (animation == null) {
                        finishDismiss();
                        return;
                    }
                    final Animation finalAnimation = animation;
                    // the dialog is only released once the exit animation has finished
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim) {
                        }

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            finishDismiss();
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }
                    });
                    webView.startAnimation(finalAnimation);
                }
            }
        } catch (Exception e) {
            // Any error while animating closes the dialog immediately.
            finishDismiss();
            logException(e);
            webView = null;
        }
    }

    private void setupWindow() {
        try {
            if (displayMode == 1) {
                window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else if (displayMode == 2) {
                // Color.parseColor throws on a null or malformed hex, and the catch then closes
                // the dialog.
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorHex)));
            }
            // Style 3 keeps the default gravity; any other style gets no enter animation.
            switch (animationStyle) {
                case 1:
                    window.setGravity(Gravity.TOP);
                    showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
                    break;
                case 2:
                    window.setGravity(Gravity.BOTTOM);
                    showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
                    break;
                case 3:
                    showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                    break;
            }
        } catch (Exception e) {
            logException(e);
            super.dismiss();
        }
    }

    @Override
    public void dismiss() {
        animateDismiss();
    }

    @Override
    public void show() {
        super.show();
        // The enter animation runs only if the web view is already attached and a style from 1 to
        // 3 loaded it.
        if (webView != null && showAnimation != null) {
            webView.startAnimation(showAnimation);
        }
    }
}
