/*
 * On each frame, sets the marker's X and Y scale to the animated value and stretches only the
 * label container's height by it, leaving a null label container untouched.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

final class TrackerItemScaleListener implements ValueAnimator.AnimatorUpdateListener {
    private TrackerMarker item;

    TrackerItemScaleListener(TrackerMarker item) {
        this.item = item;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        item.marker.setScaleX((Float) animation.getAnimatedValue());
        item.marker.setScaleY((Float) animation.getAnimatedValue());
        if (item.labelContainer != null)
            item.labelContainer.setScaleY((Float) animation.getAnimatedValue());
    }
}
