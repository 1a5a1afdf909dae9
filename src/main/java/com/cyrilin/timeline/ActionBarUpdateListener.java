/*
 * Copies each animated float into the action bar's nowOffset and invalidates the bar, so every
 * animation frame redraws it at the new offset.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;

final class ActionBarUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private ActionBarView actionBar;

    ActionBarUpdateListener(ActionBarView actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        actionBar.nowOffset = (Float) animation.getAnimatedValue();
        actionBar.invalidate();
    }
}
