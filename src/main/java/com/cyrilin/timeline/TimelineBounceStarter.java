/*
 * Chains a second header animation onto the end of an earlier one. It replaces
 * timelineView.animator with a new float animation. Each frame of that animation writes the shared
 * static headerOffset and redraws the timeline.
 */
package com.cyrilin.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

final class TimelineBounceStarter extends AnimatorListenerAdapter {
    final TimelineView timelineView;

    TimelineBounceStarter(TimelineView timelineView) {
        this.timelineView = timelineView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // When the first animation ends, a 150 ms bounce from 100 down to -64 follows; holding
        // clears only when it finishes.
        timelineView.animator = ValueAnimator.ofFloat(100.0F, -64.0F);
        timelineView.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                // headerOffset is static, so every TimelineView reads the same value when it
                // draws.
                TimelineView.headerOffset = (Float) animator.getAnimatedValue();
                timelineView.invalidate();
            }
        }
        );
        timelineView.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                timelineView.setHolding(false);
            }
        }
        );
        timelineView.animator.setDuration(150L);
        timelineView.animator.start();
    }
}
