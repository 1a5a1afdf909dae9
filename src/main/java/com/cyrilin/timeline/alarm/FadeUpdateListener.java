/*
 * Copies each animated value into the alpha of the overlay's centre ring and dot, so both fade
 * together.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

final class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private DragOverlay panel;
    FadeUpdateListener(DragOverlay panel) { this.panel = panel; }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        // While the panel is inactive, frames leave both views untouched, even though the
        // animation keeps running.
        if (!panel.inactive)
        {
            panel.centerRing.setAlpha((Float) animation.getAnimatedValue());
            panel.dotView.setAlpha((Float) animation.getAnimatedValue());
        }
    }
}
