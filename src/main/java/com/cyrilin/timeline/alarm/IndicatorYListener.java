/*
 * Moves every dot to the animated offset plus 98 + 22, the same y formula that
 * PageIndicator.layoutDots and setOffsetY use.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;
import android.widget.ImageView;

final class IndicatorYListener implements ValueAnimator.AnimatorUpdateListener {
    private PageIndicator indicator;
    IndicatorYListener(PageIndicator pageIndicator) { this.indicator = pageIndicator; }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        if (indicator.dots != null)
        {
            // Example: an offset of -100 places the dots at y 20, and an offset of 0 places them
            // at y 120.
            for (int dotPosition = 0; dotPosition < indicator.dots.size(); dotPosition++)
                ((ImageView)indicator.dots.get(dotPosition)).setY((Float) animation.getAnimatedValue() + 98.0F + 22.0F);
        }
    }
}
