/*
 * Scales a tracker item's marker uniformly by the animated value, but scales its label container
 * only vertically, and skips the label when the item has none; a value of 0 collapses both.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

final class TrackerItemGrowListener implements ValueAnimator.AnimatorUpdateListener {
    private TrackerMarker item;

    TrackerItemGrowListener(TrackerMarker item) {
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
