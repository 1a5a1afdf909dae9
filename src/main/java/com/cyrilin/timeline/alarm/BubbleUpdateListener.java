/*
 * Animates three pairs of arrows on the shared DragOverlay from one animated value, using only
 * leftArrows and rightArrows indexes 0 to 2. Each pair fades in while sliding 30 px outward, in
 * turn from the pair nearest the centre. Later the pairs fade out in the same order. Each window
 * is clamped so that an arrow holds its end state once its ramp finishes.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

import com.cyrilin.timeline.TimelineView;

final class BubbleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private DragOverlay panel;
    BubbleUpdateListener(DragOverlay panel) { this.panel = panel; }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        float value = (Float) animation.getAnimatedValue();
        // Pair 0 ramps over 0 to 0.1 and is held at 1 until 0.2. At value 0.1 the left arrow sits
        // at centerX - width/2 - 75, which is 45 px of base gap plus the full 30 px slide.
        if (value <= 0.2f)
        {
            float alpha = value * 10.0f;
            if (alpha > 1.0f)
                alpha = 1.0f;
            panel.leftArrows[0].setX(TimelineView.centerX - panel.leftArrows[0].getWidth() * 0.5f - 30.0f * alpha - 45.0f);
            panel.leftArrows[0].setAlpha(alpha);
            panel.rightArrows[0].setX(TimelineView.centerX - panel.rightArrows[0].getWidth() * 0.5f + 30.0f * alpha + 45.0f);
            panel.rightArrows[0].setAlpha(alpha);
        }
        // Pair 1 starts 0.1 later, with a base gap of 85. At value 0.15 its alpha is 0.5 and its
        // offset is 85 + 15 = 100.
        if (value <= 0.3f && value > 0.1f)
        {
            float alpha = (value - 0.1f) * 10.0f;
            if (alpha > 1.0f)
                alpha = 1.0f;
            panel.leftArrows[1].setX(TimelineView.centerX - panel.leftArrows[1].getWidth() * 0.5f - 30.0f * alpha - 85.0f);
            panel.leftArrows[1].setAlpha(alpha);
            panel.rightArrows[1].setX(TimelineView.centerX - panel.rightArrows[1].getWidth() * 0.5f + 30.0f * alpha + 85.0f);
            panel.rightArrows[1].setAlpha(alpha);
        }
        if (value <= 0.4f && value > 0.2f)
        {
            float v = (value - 0.2f) * 10.0f;
            if (v > 1.0f)
                v = 1.0f;
            panel.leftArrows[2].setX(TimelineView.centerX - panel.leftArrows[2].getWidth() * 0.5f - 30.0f * v - 125.0f);
            panel.leftArrows[2].setAlpha(v);
            panel.rightArrows[2].setX(TimelineView.centerX - panel.rightArrows[2].getWidth() * 0.5f + 30.0f * v + 125.0f);
            panel.rightArrows[2].setAlpha(v);
        }
        // Pair 0 fades out over 0.8 to 0.9. For values from 0.9 to 0.95 the raw value goes
        // negative and is clamped to 0.
        if (value <= 0.95f && value > 0.8f)
        {
            float v = 1.0f - (value - 0.8f) * 10.0f;
            if (v < 0.0f)
                v = 0.0f;
            panel.leftArrows[0].setAlpha(v);
            panel.rightArrows[0].setAlpha(v);
        }
        if (value <= 1.0f && value > 0.85f)
        {
            float v = 1.0f - (value - 0.85f) * 10.0f;
            if (v < 0.0f)
                v = 0.0f;
            panel.leftArrows[1].setAlpha(v);
            panel.rightArrows[1].setAlpha(v);
        }
        if (value <= 1.0f && value > 0.9f)
        {
            // The 0.9 to 1.0 window keeps v between 0 and 1, so no clamp is applied. At value 1.0
            // the alpha reaches 0.
            float v = 1.0f - (value - 0.9f) * 10.0f;
            panel.leftArrows[2].setAlpha(v);
            panel.rightArrows[2].setAlpha(v);
        }
    }
}
