package com.cyrilin.timeline;

import android.animation.ValueAnimator;

/**
 * Update listener for the fade-in animator of a NowView. It holds no state and changes nothing
 * itself.
 */
final class NowFadeInListener implements ValueAnimator.AnimatorUpdateListener {
    private NowView nowView;

    NowFadeInListener(NowView nowView) {
        this.nowView = nowView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Only forces a redraw; the view reads its fade alpha at draw time.
        nowView.invalidate();
    }
}
