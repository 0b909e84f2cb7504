/*
 * Applies each frame of a ValueAnimator as a color on MainActivity: action 0 drives the window
 * status bar, and any other action drives the toolbar background.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.animation.ValueAnimator;

public final class ColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int action;
    public final MainActivity activity;

    public ColorAnimatorListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (this.action) {
            case 0:
                // The cast requires the animator to produce Integer values, as an ARGB evaluator
                // does; any other value type throws ClassCastException.
                this.activity.getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                break;
            default:
                this.activity.toolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
                break;
        }
    }
}
