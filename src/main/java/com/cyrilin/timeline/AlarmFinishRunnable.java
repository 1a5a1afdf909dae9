/*
 * Run once, it shows the alarm view and fades in its now view, then resets the timeline scroll.
 */
package com.cyrilin.timeline;

import com.cyrilin.timeline.alarm.AlarmMarker;

final class AlarmFinishRunnable implements Runnable {
    private AlarmView alarmView;

    AlarmFinishRunnable(AlarmView alarmView) {
        this.alarmView = alarmView;
    }

    @Override
    public final void run() {
        alarmView.show();
        alarmView.nowView.fadeIn();
        alarmView.timelineView.resetScroll();
        ((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).fadeIn();
        alarmView.setContentVisible(true);
    }
}
