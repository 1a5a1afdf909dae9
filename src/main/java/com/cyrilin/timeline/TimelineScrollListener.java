package com.cyrilin.timeline;

import android.animation.ValueAnimator;

final class TimelineScrollListener implements ValueAnimator.AnimatorUpdateListener {
    private TimelineView timelineView;

    TimelineScrollListener(TimelineView timelineView) {
        this.timelineView = timelineView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Auto-scrolling clears when the scroll reaches 0, which expects the animation to end at 0.
        if ((Integer) animation.getAnimatedValue() == 0)
            timelineView.setAutoScrolling(false);
        // The offset is static and so shared by every TimelineView.
        TimelineView.scrollOffset = (Integer) animation.getAnimatedValue();
        timelineView.invalidate();
    }
}
