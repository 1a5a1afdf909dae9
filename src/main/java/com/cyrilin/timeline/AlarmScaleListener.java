/*
 * Applies the same per-frame reveal as the alarm reveal listener, but never touches the action
 * slider. The text, cover and title alpha follow the fraction, the background grows to full scale
 * by 0.7, and the icon grows after that.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;

import com.cyrilin.timeline.alarm.AlarmMarker;

final class AlarmScaleListener implements ValueAnimator.AnimatorUpdateListener {
    private AlarmView alarmView;

    AlarmScaleListener(AlarmView alarmView) {
        this.alarmView = alarmView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).textLayout.setAlpha((Float) animation.getAnimatedValue());
        // Background scale reaches 1 at fraction 0.7 and is clamped there; e.g. 0.14 gives 0.2.
        float v = (Float) animation.getAnimatedValue() / 0.7f;
        if (v > 1f) v = 1f;
        alarmView.trackerBackground.setScaleX(v);
        alarmView.trackerBackground.setScaleY(v);
        // Icon scale is delayed by 30% and clamped at 0 before that.
        v = ((Float) animation.getAnimatedValue() - 0.3f) / 0.7f;
        if (v < 0f) v = 0f;
        ((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).iconView.setScaleX(v);
        ((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).iconView.setScaleY(v);
        // Cover and title alpha track the raw fraction, so a falling value fades them back out.
        alarmView.coverImage.setAlpha((Float) animation.getAnimatedValue());
        alarmView.titleView.setAlpha((Float) animation.getAnimatedValue());
    }
}
