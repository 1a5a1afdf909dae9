/*
 * Run once, it resets the timeline scroll, settles the tracker's events and shows the action bar,
 * in that order.
 */
package com.cyrilin.timeline;

final class TimelineRefreshRunnable implements Runnable {
    private TimelineView timelineView;

    TimelineRefreshRunnable(TimelineView timelineView) {
        this.timelineView = timelineView;
    }

    @Override
    public final void run() {
        timelineView.resetScroll();
        timelineView.trackerView.settleEvents();
        timelineView.actionBarView.show();
    }
}
