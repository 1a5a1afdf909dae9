package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

/**
 * Same as MarkerSlideOutListener: value is the text centre x, and the icon stays hidden.
 */
final class MarkerSlideAwayListener implements ValueAnimator.AnimatorUpdateListener {
    private AlarmMarker marker;
    MarkerSlideAwayListener(AlarmMarker panel) { this.marker = panel; }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        // Set on every frame so the icon cannot show again while the text slides.
        marker.iconView.setAlpha(0.0F);
        // Subtracting half the width turns the animated centre into a left edge. A centre of 360
        // with a width of 200 gives x 260.
        marker.textLayout.setX((Float) animation.getAnimatedValue() - marker.textLayout.getWidth() * 0.5F);
    }
}
