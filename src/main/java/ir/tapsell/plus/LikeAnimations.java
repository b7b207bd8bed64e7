/*
 * Plays the tap animations of the like buttons. popHeart runs the double-tap animation on the big
 * heart, showing it at the start and hiding it at the end. animateTap plays the single-tap
 * animation on any view.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import ir.zendatia.papillon.papillonchef.R;

/**
 * Tap animations of the like buttons.
 */
public abstract class LikeAnimations {

    /**
     * The big heart shown over a double-tapped picture: it pops up and hides again.
     */
    public static void popHeart(Context context, final ImageView heart) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.image_dclick);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                heart.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the heart's space in the layout, so the views
                // around it do not shift.
                heart.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        heart.startAnimation(animation);
    }

    public static void animateTap(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_click));
    }
}
