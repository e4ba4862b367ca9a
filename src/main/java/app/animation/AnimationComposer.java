/*
 * Collects animation settings in a Builder, then, when playOn is called, copies them into a
 * composer that configures and starts a BaseAnimator on one view. The order inside apply matters:
 * the animator first resets the view and builds its child animators, then the pivot is set, then
 * duration, repeat, interpolator, start delay and listeners are passed to the animator before
 * start. playOn returns a handle that holds the started animator and the view.
 */
package app.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Configures a {@link BaseAnimator} from a builder and plays it on a view.
 */
public class AnimationComposer {

    /**
     * Copied field by field from the Builder. Listeners share the Builder's list rather than a
     * copy.
     */
    private BaseAnimator animator;
    private long duration;
    private long startDelay;
    private boolean repeat;
    private int repeatCount;
    private int repeatMode;
    private Interpolator interpolator;
    private float pivotX;
    private float pivotY;
    private List<Animator.AnimatorListener> listeners;
    private View view;

    /**
     * setupAndAnimate must come first. It resets the view's transforms and lets the subclass add
     * child animators, and the repeat settings applied at start only reach children that exist by
     * then.
     */
    private BaseAnimator apply() {
        animator.setupAndAnimate(view);

        // Float.MAX_VALUE is the marker for "no pivot set" and means the centre. For example, a
        // measured width of 200 gives pivot 100. An unmeasured view has width 0, so its pivot
        // falls at 0.
        if (pivotX == Float.MAX_VALUE) {
            ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2.0F);
        } else {
            view.setPivotX(pivotX);
        }

        if (pivotY == Float.MAX_VALUE) {
            ViewCompat.setPivotY(view, (float) view.getMeasuredHeight() / 2.0F);
        } else {
            view.setPivotY(pivotY);
        }

        // Duration and repeat values are only stored on the animator. They take effect when start
        // calls applyAndPlay.
        animator
                .setDuration(duration)
                .setRepeatCount(repeatCount)
                .setRepeatMode(repeatMode)
                .setInterpolator(interpolator)
                .setStartDelay(startDelay);
        if (listeners.size() > 0) {
            for (Animator.AnimatorListener listener : listeners) {
                animator.addListener(listener);
            }
        }

        animator.start();
        return animator;
    }

    public static Builder builder(BaseAnimator animator) {
        return new Builder(animator);
    }

    private AnimationComposer(Builder builder) {
        animator = builder.animator;
        duration = builder.duration;
        startDelay = builder.startDelay;
        repeat = builder.repeat;
        repeatCount = builder.repeatCount;
        repeatMode = builder.repeatMode;
        interpolator = builder.interpolator;
        pivotX = builder.pivotX;
        pivotY = builder.pivotY;
        listeners = builder.listeners;
        view = builder.view;
    }

    public static final class AnimationHandle {
        private BaseAnimator animator;
        private View view;

        private AnimationHandle(BaseAnimator animator, View view) {
            this.view = view;
            this.animator = animator;
        }
    }

    public static final class Builder {

        private BaseAnimator animator;

        /**
         * Default values: one second, no delay, no repeat, restart mode, and centre pivots marked
         * by Float.MAX_VALUE.
         */
        private long duration = 1000;

        private long startDelay = 0;

        private boolean repeat = false;

        private int repeatCount = 0;

        private int repeatMode = ValueAnimator.RESTART;

        private Interpolator interpolator;

        private float pivotX = Float.MAX_VALUE;

        private float pivotY = Float.MAX_VALUE;

        private List<Animator.AnimatorListener> listeners = new ArrayList<>();

        private View view;

        public Builder(final BaseAnimator animator) {
            this.animator = animator;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setPivot(float pivotX, float pivotY) {
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            return this;
        }

        /**
         * Stores the view, then builds and starts the animation at once. Each call creates a new
         * composer from the current settings.
         */
        public AnimationHandle playOn(View view) {
            this.view = view;

            BaseAnimator animator = new AnimationComposer(this).apply();

            return new AnimationHandle(animator, this.view);
        }

        /**
         * ValueAnimator treats -1 as infinite repetition. Any value below -1 throws
         * RuntimeException. 0 plays the animation once.
         */
        public Builder setRepeatCount(int repeatCount) {
            if (repeatCount < -1) {
                throw new RuntimeException("Can not be less than -1, -1 is infinite loop");
            } else {
                this.repeat = (repeatCount != 0);
                this.repeatCount = repeatCount;
                return this;
            }
        }

        public Builder addListener(final Animator.AnimatorListener animatorListener) {
            this.listeners.add(animatorListener);
            return this;
        }

    }
}
