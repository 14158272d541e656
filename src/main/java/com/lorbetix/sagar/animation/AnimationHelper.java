/*
 * A single static helper that plays a scale animation on any view.
 */
package com.lorbetix.sagar.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationHelper {

    /**
     * A short bounce of the tapped icon: it grows in from 80% and settles with a bounce.
     */
    public static void startBounceAnimation(View view) {
        // The pivot is at half the view's own width and height, so the view grows from its centre;
        // the animation changes only drawing, not the view's layout bounds.
        ScaleAnimation bounce = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bounce.setDuration(400);
        bounce.setInterpolator(new BounceInterpolator());
        view.startAnimation(bounce);
    }
}
