package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

/**
 * Value is the text's centre x, so half the width is subtracted; the icon is kept hidden
 * every frame.
 */
final class MarkerSlideOutListener implements ValueAnimator.AnimatorUpdateListener {
    private AlarmMarker marker;
    MarkerSlideOutListener(AlarmMarker panel) { this.marker = panel; }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        marker.iconView.setAlpha(0.0F);
        marker.textLayout.setX((Float) animation.getAnimatedValue() - marker.textLayout.getWidth() * 0.5F);
    }
}
