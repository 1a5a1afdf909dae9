package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Sets every dot to the animated alpha; PageIndicator uses it for the 0 to 1 fade in show().
 */
final class IndicatorFadeInListener implements ValueAnimator.AnimatorUpdateListener {
    private PageIndicator indicator;
    IndicatorFadeInListener(PageIndicator pageIndicator) { this.indicator = pageIndicator; }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        if (indicator.dots != null)
        {
            ArrayList list = indicator.dots;
            int dotCount = list.size();
            for (int dotPosition = 0; dotPosition < dotCount; dotPosition++)
                ((ImageView)list.get(dotPosition)).setAlpha(((Float)animation.getAnimatedValue()).floatValue());
        }
    }
}
