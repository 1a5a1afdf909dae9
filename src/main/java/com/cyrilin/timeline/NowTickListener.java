package com.cyrilin.timeline;

import android.animation.ValueAnimator;

final class NowTickListener implements ValueAnimator.AnimatorUpdateListener {
    private NowView nowView;

    NowTickListener(NowView nowView) {
        this.nowView = nowView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Only forces a redraw; the view reads its tick state at draw time.
        nowView.invalidate();
    }
}
