/*
 * Per-frame update for dismiss()'s 50 ms fade, lowering the alpha of both handles and all six dots
 * from 1 to 0.1 without changing scale or position.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

final class TrackerFadeListener implements ValueAnimator.AnimatorUpdateListener {
    private TrackerController owner;

    TrackerFadeListener(TrackerController controller) {
        this.owner = controller;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float progress = (float) animator.getAnimatedValue();
        this.owner.rightHandle.setAlpha(progress);
        this.owner.leftHandle.setAlpha(progress);
        for (int index = 0; index < 6; index++) {
            this.owner.dots[index].setAlpha(progress);
        }
    }
}
