package com.cyrilin.timeline;

import android.animation.ValueAnimator;

/**
 * Update listener for the fade-out animator of a NowView. Like the fade-in listener, it only
 * triggers a redraw.
 */
final class NowFadeOutListener implements ValueAnimator.AnimatorUpdateListener {
    private NowView nowView;

    NowFadeOutListener(NowView nowView) {
        this.nowView = nowView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Only forces a redraw; the view reads its fade alpha at draw time.
        nowView.invalidate();
    }
}
