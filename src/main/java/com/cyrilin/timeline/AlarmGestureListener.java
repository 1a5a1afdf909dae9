/*
 * Turns scroll gestures on the alarm view into swipes between alarm markers, and a tap in a small
 * header region into a date display. While touchMode is 1, the current marker's text follows the
 * finger and its icon shrinks as it moves from the centre. Once the text centre passes 200 px
 * either side of centerX, the marker either slides back at the end of the list or hands over to
 * its neighbour. The neighbour's text height then drives the header, indicator and slider
 * animations.
 */
package com.cyrilin.timeline;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cyrilin.timeline.alarm.AlarmMarker;

final class AlarmGestureListener extends GestureDetector.SimpleOnGestureListener {
    private AlarmView alarmView;

    AlarmGestureListener(AlarmView alarmView) {
        this.alarmView = alarmView;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        // Only touch mode 1 drags markers; in any other mode, scroll events are consumed and
        // ignored.
        if (alarmView.touchMode == 1) {
            AlarmMarker marker = (AlarmMarker) alarmView.events.get(alarmView.currentIndex);
            // dx is the distance scrolled since the previous event, so subtracting it moves the
            // text along with the finger.
            marker.textLayout.setX(marker.textLayout.getX() - dx);
            float markerX = marker.textLayout.getX() + marker.textLayout.getWidth() * 0.5f;
            // Scale is 1 at the centre and falls linearly with distance; e.g. centerX 540 and a
            // text centre at 810 give 1 - 270/540 = 0.5.
            float scale = 1.0f - Math.abs(markerX - TimelineView.centerX) / TimelineView.centerX;
            marker.iconView.setScaleX(scale);
            marker.iconView.setScaleY(scale);
            // Dragging right past the threshold steps back to the previous alarm; dragging left
            // steps forward.
            if (markerX > TimelineView.centerX) {
                if (markerX > TimelineView.centerX + 200) {
                    // Index 0 has no previous alarm, so the marker slides back into place instead.
                    if (alarmView.currentIndex == 0)
                        marker.slideIn();
                    else {
                        marker.slideOut();
                        // The index changes before the new marker is read, so every lookup that
                        // follows uses the neighbour.
                        alarmView.currentIndex--;
                        ((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).fadeIn();
                        alarmView.indicator.setPageCount(alarmView.currentIndex, alarmView.events.size());
                        // The header target is the new marker's text height plus 260.
                        alarmView.timelineView.animateHeaderTo(((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).textLayout.getHeight() + 260.0F);
                        alarmView.indicator.animateOffsetY(((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).textLayout.getHeight());
                        alarmView.actionSlider.animateToOffset(((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).textLayout.getHeight());
                        alarmView.indicator.setPageCount(alarmView.currentIndex, alarmView.events.size());
                        alarmView.titleView.setTime(((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).calendar);
                    }
                    // settleSwipe(2) is called whether the marker stepped or slid back, but only
                    // after the threshold was crossed.
                    alarmView.settleSwipe(2);
                }
            } else if (markerX < TimelineView.centerX - 200) {
                // The last index has no next alarm, so the marker slides back.
                if (alarmView.currentIndex == alarmView.events.size() - 1)
                    marker.slideIn();
                else {
                    marker.slideAway();
                    alarmView.currentIndex++;
                    alarmView.indicator.setPageCount(alarmView.currentIndex, alarmView.events.size());
                    ((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).fadeIn();
                    alarmView.timelineView.animateHeaderTo(((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).textLayout.getHeight() + 260.0F);
                    alarmView.indicator.animateOffsetY(((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).textLayout.getHeight());
                    alarmView.actionSlider.animateToOffset(((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).textLayout.getHeight());
                    alarmView.titleView.setTime(((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).calendar);
                }
                alarmView.settleSwipe(2);
            }
        }
        // Returns true for every scroll, so the detector treats the gesture as handled even
        // outside mode 1.
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent ev) {
        // A tap counts only less than 98 px below screenTop and between 90 and 160 px right of
        // centerX; e.g. with centerX 540, x must lie between 630 and 700.
        if (ev.getY() - TimelineView.screenTop < 98 && ev.getX() > TimelineView.centerX + 90 && ev.getX() < TimelineView.centerX + 160)
            alarmView.titleView.showDate();
        return true;
    }
}
