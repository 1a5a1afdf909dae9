/*
 * Sets the label alpha of every marker in the tracker's events list to the current animated float,
 * so one animator fades all tracker labels together; an empty list changes nothing.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;

import com.cyrilin.timeline.alarm.TrackerMarker;

import java.util.ArrayList;

final class TrackerAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    private TrackerView trackerView;

    TrackerAnimationListener(TrackerView trackerView) {
        this.trackerView = trackerView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        for (TrackerMarker marker : (ArrayList<TrackerMarker>) this.trackerView.events)
            marker.setLabelAlpha((Float) animation.getAnimatedValue());
    }
}
