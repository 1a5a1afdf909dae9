/*
 * Drives the reveal of the current alarm from one animated fraction. The marker text, cover image
 * and title take the fraction as their alpha, and the tracker background grows to full size by
 * 0.7. When the fraction is exactly 1, the action slider is shown as well.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;

import com.cyrilin.timeline.alarm.AlarmMarker;

final class AlarmRevealListener implements ValueAnimator.AnimatorUpdateListener {
    private AlarmView alarmView;

    AlarmRevealListener(AlarmView alarmView) {
        this.alarmView = alarmView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        ((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).textLayout.setAlpha((Float) animation.getAnimatedValue());
        // Dividing by 0.7 and clamping at 1 makes the background reach full scale at 70%; e.g.
        // 0.35 gives 0.5.
        float v = (Float) animation.getAnimatedValue() / 0.7f;
        if (v > 1f) v = 1f;
        alarmView.trackerBackground.setScaleX(v);
        alarmView.trackerBackground.setScaleY(v);
        // The icon starts growing only after 30%, finishing together with the animation;
        // e.g. 0.65 gives 0.5.
        v = ((Float) animation.getAnimatedValue() - 0.3f) / 0.7f;
        if (v < 0f) v = 0f;
        ((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).iconView.setScaleX(v);
        ((AlarmMarker) alarmView.events.get(alarmView.currentIndex)).iconView.setScaleY(v);
        alarmView.coverImage.setAlpha((Float) animation.getAnimatedValue());
        alarmView.titleView.setAlpha((Float) animation.getAnimatedValue());
        // This is an exact float comparison, so the slider appears only on a frame whose value
        // equals 1, such as the end value of a 0-to-1 animation.
        if ((Float) animation.getAnimatedValue() == 1f)
            alarmView.actionSlider.show();
    }
}
