/*
 * Base for single-view animations built from an AnimatorSet that subclasses fill in animateView.
 * Duration, repeat count and repeat mode are stored and applied only in applyAndPlay, while the
 * interpolator and start delay go straight to the set.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

import java.util.List;

public abstract class BaseAnimator {

    /**
     * One set per instance. Subclasses add their child animators to it in animateView.
     */
    private AnimatorSet animatorSet;
    // Default animation duration in millis
    private long duration = 1000;
    /**
     * Held until applyAndPlay, which copies them onto each ValueAnimator child.
     */
    private int repeatCount = 0;
    private int repeatMode = ValueAnimator.RESTART;

    public BaseAnimator() {
        animatorSet = new AnimatorSet();
    }

    public BaseAnimator addListener(Animator.AnimatorListener listener) {

        animatorSet.addListener(listener);

        return this;
    }

    public void start() {

        applyAndPlay();
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    /**
     * Restores alpha, scale, translation and rotation to their identity values, so an animation
     * starts from a neutral state rather than from what an earlier run left behind.
     */
    public void resetView(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
    }


    public BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    public BaseAnimator setRepeatMode(int repeatMode) {

        this.repeatMode = repeatMode;
        return this;
    }

    public BaseAnimator setRepeatCount(int repeatCount) {

        this.repeatCount = repeatCount;
        return this;
    }

    public BaseAnimator setStartDelay(long delayTime) {
        getAnimatorSet().setStartDelay(delayTime);
        return this;
    }

    public BaseAnimator setupAndAnimate(View view) {
        resetView(view);
        animateView(view);
        return this;
    }

    /**
     * Sets up the animators for the given view.
     *
     * @param view View to be animated
     */
    protected abstract void animateView(View view);


    /**
     * Repeat settings are pushed to each ValueAnimator child one by one. Only those children
     * receive them. Setting the duration on the AnimatorSet overrides the durations of all its
     * children.
     */
    public void applyAndPlay() {
        List<Animator> listOfAnimations = animatorSet.getChildAnimations();
        for (Animator animatorItem : listOfAnimations) {
            if (animatorItem instanceof ValueAnimator) {
                ((ValueAnimator) animatorItem).setRepeatCount(repeatCount);
                ((ValueAnimator) animatorItem).setRepeatMode(repeatMode);
            }
        }
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

}
