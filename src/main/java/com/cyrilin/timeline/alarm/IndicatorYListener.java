package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Animates dot y with the same 98 + 22 layout as setOffsetY.
 */
final class IndicatorYListener implements ValueAnimator.AnimatorUpdateListener {
    private PageIndicator indicator;
    IndicatorYListener(PageIndicator pageIndicator) { this.indicator = pageIndicator; }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        if (indicator.dots != null)
        {
            ArrayList list = indicator.dots;
            int dotCount = list.size();
            for (int dotPosition = 0; dotPosition < dotCount; dotPosition++)
                ((ImageView)list.get(dotPosition)).setY(((Float)animation.getAnimatedValue()).floatValue() + 98.0F + 22.0F);
        }
    }
}
