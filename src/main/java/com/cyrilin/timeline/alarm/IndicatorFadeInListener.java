/*
 * Used by PageIndicator.show with a 0 to 1 animator: writes each frame's value into the alpha of
 * every dot.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;
import android.widget.ImageView;

final class IndicatorFadeInListener implements ValueAnimator.AnimatorUpdateListener {
    private PageIndicator indicator;
    IndicatorFadeInListener(PageIndicator pageIndicator) { this.indicator = pageIndicator; }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        // dots starts as an empty list, so with no dots the loop does nothing. The size is read
        // every frame, so dots added mid-fade are picked up.
        if (indicator.dots != null)
        {
            for (int dotPosition = 0; dotPosition < indicator.dots.size(); dotPosition++)
                ((ImageView)indicator.dots.get(dotPosition)).setAlpha((Float) animation.getAnimatedValue());
        }
    }
}
