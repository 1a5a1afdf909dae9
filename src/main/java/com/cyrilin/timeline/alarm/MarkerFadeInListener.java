package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

/**
 * Fades text and icon in step with the same animated value.
 */
final class MarkerFadeInListener implements ValueAnimator.AnimatorUpdateListener {
    private AlarmMarker marker;
    MarkerFadeInListener(AlarmMarker panel) { this.marker = panel; };

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        marker.textLayout.setAlpha((Float) animation.getAnimatedValue());
        marker.iconView.setAlpha((Float) animation.getAnimatedValue());
    }
}
