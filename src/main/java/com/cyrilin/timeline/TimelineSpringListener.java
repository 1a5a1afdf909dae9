/*
 * Mirrors each animation frame into the static headerOffset shared by all TimelineView drawing,
 * then requests a redraw, which gives the header its animated position.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;

final class TimelineSpringListener implements ValueAnimator.AnimatorUpdateListener {
    private TimelineView timelineView;

    TimelineSpringListener(TimelineView timelineView) {
        this.timelineView = timelineView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        TimelineView.headerOffset = (Float) animation.getAnimatedValue();
        timelineView.invalidate();
    }
}
