package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

import com.cyrilin.timeline.TimelineView;

/**
 * Moves the text and scales the icon by how close the text centre is to the timeline centre.
 */
final class MarkerMoveListener implements ValueAnimator.AnimatorUpdateListener {
    private AlarmMarker marker;
    MarkerMoveListener(AlarmMarker panel) {
        this.marker = panel;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        marker.textLayout.setX((Float) animation.getAnimatedValue());
        float x = marker.textLayout.getX();
        float width = marker.textLayout.getWidth();
        float factor = TimelineView.centerX;
        // Scale is 1 at centre and 0 one centerX away; with centerX 360 and the centre 180 px off,
        // scale is 0.5. Beyond that it goes negative.
        float scale = 1.0F -
                Math.abs(x + width * 0.5F - factor) / TimelineView.centerX;
        marker.iconView.setScaleX(scale);
        marker.iconView.setScaleY(scale);
    }
}
