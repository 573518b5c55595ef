/*
 * A ProgressBar that, while animation is on, eases its primary and secondary progress from the
 * value on screen to the requested value instead of jumping. Each of the two values has one
 * ValueAnimator, created on first use and then reused: a new request cancels the running animation
 * and restarts it from whatever value is currently shown. Only the primary animator reports to the
 * optional listener, when an animation starts at 0 or ends at 100. Detaching from the window
 * cancels both animators, and turning animation off makes both setters pass straight to
 * ProgressBar.
 */
package net.jalnedor.www.gameband.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

/**
 * prograssbarのアニメーション版
 */

public class AnimatingProgressBar extends ProgressBar {

    @SuppressWarnings("unused")
    private static final String TAG = AnimatingProgressBar.class.getSimpleName();
    /**
     * Static, so every instance and both animators share one interpolator object.
     */
    private static final Interpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /**
     * Field initializers run after the superclass constructor, so any setter call made from inside
     * ProgressBar's constructor sees false here and sets the value directly.
     */
    private boolean isAnimate = true;
    /**
     * Created lazily by the first animated setProgress call and kept for all later calls, so its
     * listeners are attached only once.
     */
    private ValueAnimator mAnimator;
    private ValueAnimator mAnimatorSecondary;
    private ProgressAnimationListener mListener;

    public AnimatingProgressBar(Context context) {
        super(context);
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (!isAnimate) {
            super.setProgress(progress);
        } else {
            // Cancelling first lets the restart begin from the value shown at this moment; an
            // Animator cancel also delivers onAnimationEnd, so the end check below runs on a
            // cancel too.
            if (mAnimator != null) {
                mAnimator.cancel();
            }

            if (mAnimator == null) {
                // Animates from the displayed value, e.g. showing 30 and asked for 80, the frames
                // run 30 to 80.
                mAnimator = ValueAnimator.ofInt(getProgress(), progress);
                mAnimator.setInterpolator(DEFAULT_INTERPOLATOR);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Goes through super to bypass this override; calling the overridden
                        // setProgress here would cancel and restart the animation on every frame.
                        AnimatingProgressBar.super.setProgress((int) animation.getAnimatedValue());
                    }
                });
                mAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Fires only when the animation begins at exactly 0, e.g. 0 to 40
                        // notifies, 40 to 100 does not.
                        if(getProgress() == 0 && mListener != null) {
                            mListener.onProgressStart();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Compares with the literal 100, not with getMax(), so it fires only when
                        // the final value is 100.
                        if(getProgress() == 100 && mListener != null) {
                            mListener.onProgressEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            } else {
                // Reuses the existing animator with a new range starting at the current value; the
                // interpolator and listeners set above stay attached.
                mAnimator.setIntValues(getProgress(), progress);
            }
            mAnimator.start();
        }


    }

    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        if (!isAnimate) {
            super.setSecondaryProgress(secondaryProgress);
        } else {
            if (mAnimatorSecondary != null) {
                mAnimatorSecondary.cancel();
            }

            if (mAnimatorSecondary == null) {
                // The secondary animator gets no lifecycle listener, so secondary progress never
                // triggers onProgressStart or onProgressEnd.
                mAnimatorSecondary = ValueAnimator.ofInt(getSecondaryProgress(), secondaryProgress);
                mAnimatorSecondary.setInterpolator(DEFAULT_INTERPOLATOR);
                mAnimatorSecondary.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        AnimatingProgressBar.super.setSecondaryProgress((int) animation.getAnimatedValue());
                    }
                });

            } else {
                mAnimatorSecondary.setIntValues(getSecondaryProgress(), secondaryProgress);
            }

            mAnimatorSecondary.start();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops further update callbacks from setting progress on a view that is no
        // longer attached.
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }

        if (mAnimatorSecondary != null) {
            mAnimatorSecondary.cancel();
        }
    }

    public boolean isAnimate() {
        return isAnimate;
    }

    /**
     * Affects only later setter calls; an animation already running continues to its end.
     */
    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }

    public ProgressAnimationListener getProgressAnimationListener() {
        return mListener;
    }

    public void setProgressAnimationListener(ProgressAnimationListener listener) {
        mListener = listener;
    }

    public interface ProgressAnimationListener {
        void onProgressStart();
        void onProgressEnd();
    }
}
