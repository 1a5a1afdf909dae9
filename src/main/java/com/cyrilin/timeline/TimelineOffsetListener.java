/*
 * Writes each animated float into the static TimelineView.headerOffset and invalidates the
 * timeline, so the header is redrawn at that offset on every frame.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;

final class TimelineOffsetListener implements ValueAnimator.AnimatorUpdateListener {
    private TimelineView timelineView;

    TimelineOffsetListener(TimelineView timelineView) {
        this.timelineView = timelineView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        TimelineView.headerOffset = (Float) animation.getAnimatedValue();
        timelineView.invalidate();
    }
}
