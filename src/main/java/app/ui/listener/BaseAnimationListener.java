/*
 * Gives empty onAnimationStart and onAnimationRepeat bodies, so a subclass must implement only
 * onAnimationEnd, which stays abstract.
 */
package app.ui.listener;

import android.view.animation.Animation;

public abstract class BaseAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


}
