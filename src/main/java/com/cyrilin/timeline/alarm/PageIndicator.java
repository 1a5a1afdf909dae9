/*
 * Keeps a row of dot ImageViews inside a container, centred on TimelineView.centerX and spaced 18
 * px apart, with the selected dot using a second drawable. setPageCount adds or removes dots at
 * the end of the row and moves the selection. show and hide fade all dots through the indicator
 * listeners, and the hidden flag records the target state. offsetY shifts the row vertically,
 * either at once or through IndicatorYListener.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrilin.R;
import com.cyrilin.timeline.TimelineView;

import java.util.ArrayList;
import java.util.Iterator;

public final class PageIndicator {
    /**
     * Holds only ImageViews (raw list) and is read directly by the indicator listeners.
     */
    ArrayList dots = new ArrayList(0);
    private ViewGroup container;
    private boolean hidden;
    /**
     * The starting offset of -100 puts the dots at y 98 - 100 + 22 = 20.
     */
    private float offsetY = -100.0F;
    private int selectedIndex;

    public PageIndicator(ViewGroup group)
    {
        container = group;
        selectedIndex = 0;
        hidden = true;
    }

    private void layoutDots()
    {
        // Example with 3 dots: x starts at centerX - 18 - 4, so the dots land at centerX - 22,
        // centerX - 4 and centerX + 14.
        float x = TimelineView.centerX - (dots.size() - 1) * 0.5F * 18F - 4F;
        for (Iterator iterator = dots.iterator(); iterator.hasNext();)
        {
            ImageView iv = (ImageView)iterator.next();
            iv.setX(x);
            iv.setY(98.0F + offsetY + 22.0F);
            x += 18F;
        }
    }

    public final void hide()
    {
        // The flag flips at once, before the fade runs, so a second hide call starts no second
        // animator.
        if (!hidden)
        {
            hidden = true;
            ValueAnimator va = ValueAnimator.ofFloat(1.0F, 0.0F);
            va.addUpdateListener(new IndicatorFadeOutListener(this));
            va.setDuration(200L);
            va.start();
        }
    }

    public final void setOffsetY(float offsetY)
    {
        // The y is set directly, with no animation.
        this.offsetY = offsetY;
        if (dots != null)
        {
            for (int i = 0; i < dots.size(); i++)
                ((ImageView)dots.get(i)).setY(98.0F + offsetY + 22.0F);
        }
    }

    public final void setDotsVisibility(int visibility)
    {
        if (dots != null)
        {
            for (int i = 0; i < dots.size(); i++)
            {
                ((ImageView)dots.get(i)).setVisibility(visibility);
            }
        }
    }

    /**
     * selected must satisfy 0 <= selected < count. Otherwise the get call below throws, and so
     * does a count of 0.
     */
    public final void setPageCount(int selected, int count)
    {
        if (dots.size() < count)
        {
            int i = 0;
            for (int toAdd = count - dots.size(); i < toAdd; i++)
            {
                ImageView newDot = new ImageView(container.getContext());
                newDot.setImageResource(R.drawable.alarm_pages);
                // A new dot matches the current shown or hidden state, so dots added while hidden
                // appear when show() fades them in.
                newDot.setAlpha(hidden ? 0.0F : 1.0F);
                container.addView(newDot);
                dots.add(newDot);
            }

            layoutDots();
        } else
        if (dots.size() > count)
        {
            // Removes from the end until the sizes match. Example: 5 dots and a count of 2 gives
            // three passes (count goes 2, 3, 4 and stops at 5), leaving 2 dots.
            int i = dots.size();
            do
            {
                if (count >= i)
                    break;
                ImageView dot = (ImageView)dots.get(dots.size() - 1);
                container.removeView(dot);
                dots.remove(dots.size() - 1);
                count++;
            } while (true);
            layoutDots();
        }
        // After shrinking, the previous selection may no longer exist, so it is reset only when
        // still in range.
        if (selectedIndex < dots.size())
            ((ImageView)dots.get(selectedIndex)).setImageResource(R.drawable.alarm_pages);
        ((ImageView)dots.get(selected)).setImageResource(R.drawable.alarm_pages_selected);
        selectedIndex = selected;
    }

    public final void show()
    {
        // Mirrors hide: the flag flips first, so repeated show calls start only one fade.
        if (hidden)
        {
            hidden = false;
            ValueAnimator va = ValueAnimator.ofFloat(0.0F, 1.0F);
            va.addUpdateListener(new IndicatorFadeInListener(this));
            va.setDuration(200L);
            va.start();
        }
    }

    public final void animateOffsetY(float offsetY)
    {
        // The field takes the target at once, so later layoutDots or setOffsetY calls work from
        // the destination, not the in-flight y.
        if (this.offsetY != offsetY)
        {
            ValueAnimator va = ValueAnimator.ofFloat(this.offsetY, offsetY);
            va.addUpdateListener(new IndicatorYListener(this));
            va.setDuration(200L);
            va.start();
            this.offsetY = offsetY;
        }
    }
}
