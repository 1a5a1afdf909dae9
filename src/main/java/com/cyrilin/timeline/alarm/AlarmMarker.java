package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrilin.R;
import com.cyrilin.timeline.TimelineView;

import java.util.Calendar;

/**
 * A timeline marker holding a text label and an icon, both added to the given container
 * on construction and removed by removeFrom.
 */
public final class AlarmMarker {
    public Calendar calendar;
    public int iconIndex;
    public int colorIndex;

    public TrackerIconView iconView;
    public String text;
    public RelativeLayout textLayout;
    public long id;

    public AlarmMarker(ViewGroup container)
    {
        textLayout = new RelativeLayout(container.getContext());
        container.addView(textLayout);
        // Text sits at a fixed y of 103; the icon at 21 in layoutViews.
        textLayout.setY(103.0F);
        ((LayoutInflater)textLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alarm_text, textLayout, true);

        iconView = new TrackerIconView(container.getContext(), -1, -1);
        container.addView(iconView);
        // Pivot at 32,32 matches the 32 px offset used to centre the icon, so it scales about
        // its own centre.
        iconView.setPivotX(32.0f);
        iconView.setPivotY(32.0f);
        calendar = Calendar.getInstance();
    }

    /**
     * Copy page data and text into the views before calling this; it then recentres both.
     */
    public final void refresh()
    {
        iconView.setStyle(colorIndex, iconIndex);
        ((TextView)textLayout.findViewById(R.id.alarm_text_view)).setText(text);
        layoutViews();
    }

    public final void setAlpha(float alpha)
    {
        textLayout.setAlpha(alpha);
        iconView.setAlpha(alpha);
    }

    public final void removeFrom(ViewGroup group)
    {
        group.removeView(iconView);
        group.removeView(textLayout);
    }

    public final void layoutViews()
    {
        // Centring uses the current width, so before the first layout pass (width 0) the text
        // starts at its left edge on centre.
        textLayout.setX(TimelineView.centerX - textLayout.getWidth() * 0.5F);
        iconView.setX(TimelineView.centerX - 32F);
        iconView.setY(21.0F);
    }

    /**
     * Animates the text from where it is back to centre; the listener shrinks the icon the
     * farther the text is from centre.
     */
    public final void slideIn()
    {
        float x = textLayout.getX();
        ValueAnimator va = ValueAnimator.ofFloat(x, TimelineView.centerX - textLayout.getWidth() * 0.5F);
        va.addUpdateListener(new MarkerMoveListener(this));
        va.setDuration(150L);
        va.start();
    }

    /**
     * Animates the text's centre off to the right, to three times centerX, hiding the icon
     * throughout.
     */
    public final void slideOut()
    {
        float x = textLayout.getX() + textLayout.getWidth() * 0.5F;
        ValueAnimator va = ValueAnimator.ofFloat(x, TimelineView.centerX * 3);
        va.addUpdateListener(new MarkerSlideOutListener(this));
        va.setDuration(250L);
        va.start();
    }

    /**
     * Same as slideOut but toward the left, ending with the text centre at -centerX.
     */
    public final void slideAway()
    {
        iconView.setAlpha(0.0F);
        float x = textLayout.getX() + textLayout.getWidth() * 0.5F;

        ValueAnimator va = ValueAnimator.ofFloat(x, -TimelineView.centerX);
        va.addUpdateListener(new MarkerSlideAwayListener(this));
        va.setDuration(250L);
        va.start();
    }

    /**
     * Resets icon scale, since slides may have left it shrunk, then fades both views in from
     * zero.
     */
    public final void fadeIn()
    {
        iconView.setAlpha(0.0F);
        iconView.setScaleX(1.0F);
        iconView.setScaleY(1.0F);
        textLayout.setAlpha(0.0F);
        layoutViews();

        ValueAnimator va = ValueAnimator.ofFloat(0.0F, 1.0F);
        va.addUpdateListener(new MarkerFadeInListener(this));
        va.setDuration(250L);
        va.start();
    }
}
