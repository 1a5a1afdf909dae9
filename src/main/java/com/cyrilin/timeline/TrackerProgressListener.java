/*
 * On each frame, applies the animated float as the label alpha of every marker in the tracker's
 * events list, so all labels fade in step; an empty list changes nothing.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;

import com.cyrilin.timeline.alarm.TrackerMarker;

import java.util.ArrayList;

final class TrackerProgressListener implements ValueAnimator.AnimatorUpdateListener {
    private TrackerView trackerView;

    TrackerProgressListener(TrackerView trackerView) {
        this.trackerView = trackerView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        for (TrackerMarker marker : (ArrayList<TrackerMarker>) trackerView.events)
            marker.setLabelAlpha((Float) animation.getAnimatedValue());
    }
}
