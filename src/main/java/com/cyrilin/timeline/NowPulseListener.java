package com.cyrilin.timeline;

import android.animation.ValueAnimator;

final class NowPulseListener implements ValueAnimator.AnimatorUpdateListener {
    private NowView nowView;

    NowPulseListener(NowView nowView) {
        this.nowView = nowView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Only forces a redraw; the view reads its pulse state at draw time.
        nowView.invalidate();
    }
}
