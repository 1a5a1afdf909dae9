/*
 * When run, sets every tracker marker's alpha to 0, hiding all of them at once while leaving them
 * in the events list.
 */
package com.cyrilin.timeline;

import com.cyrilin.timeline.alarm.TrackerMarker;

import java.util.ArrayList;

final class TrackerResetRunnable implements Runnable {
    private TrackerView trackerView;

    TrackerResetRunnable(TrackerView trackerView) {
        this.trackerView = trackerView;
    }

    @Override
    public final void run() {
        for (TrackerMarker marker : (ArrayList<TrackerMarker>) trackerView.events)
            marker.setAlpha(0f);
    }
}
