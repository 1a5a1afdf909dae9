/*
 * Per-frame update for the 250 ms opening animation started by show(), sliding the handles and
 * dots out from the center line as their alpha and scale rise from 0.1 to 1.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

import com.cyrilin.timeline.TimelineView;

final class TrackerExpandListener implements ValueAnimator.AnimatorUpdateListener {
    private TrackerController owner;

    TrackerExpandListener(TrackerController controller) {
        this.owner = controller;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float progress = (float) animator.getAnimatedValue();
        this.owner.rightHandle.setAlpha(progress);
        this.owner.rightHandle.setScaleX(progress);
        this.owner.rightHandle.setScaleY(progress);
        // At progress 1 the right handle's left x is centerX + 220 less half its width, matching
        // layoutHandles; the left handle mirrors it at centerX - 220.
        this.owner.rightHandle.setX((TimelineView.centerX + 120.0f - this.owner.rightHandle.getWidth() * 0.5f) + 100.0f * progress);
        this.owner.leftHandle.setAlpha(progress);
        this.owner.leftHandle.setScaleX(progress);
        this.owner.leftHandle.setScaleY(progress);
        this.owner.leftHandle.setX((TimelineView.centerX - 120.0f - this.owner.rightHandle.getWidth() * 0.5f) - 100.0f * progress);

        for (int index = 0; index < 3; index++) {
            // Dots 0 to 2 end 50, 100 and 150 px right of center; dots 3 to 5 end the same
            // distances left.
            this.owner.dots[index].setX((TimelineView.centerX - 10.5f) + 50 * (index + 1) * progress);
            this.owner.dots[index].setAlpha(progress);
        }
        for (int index = 3; index < 6; index++) {
            this.owner.dots[index].setX((TimelineView.centerX - 10.5f) - 50 * (index - 2) * progress);
            this.owner.dots[index].setAlpha(progress);
        }
    }
}
