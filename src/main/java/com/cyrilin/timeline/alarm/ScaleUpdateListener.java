/*
 * Uses the animated value as both alpha and scale for the snooze and done icons, so both grow and
 * fade in step; a value of 0.5 gives half size at half opacity.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private DragOverlay panel;
    ScaleUpdateListener(DragOverlay panel) { this.panel = panel; }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        float v = (Float) animation.getAnimatedValue();
        panel.snoozeIcon.setAlpha(v);
        panel.snoozeIcon.setScaleX(v);
        panel.snoozeIcon.setScaleY(v);
        panel.doneIcon.setAlpha(v);
        panel.doneIcon.setScaleX(v);
        panel.doneIcon.setScaleY(v);
    }
}
