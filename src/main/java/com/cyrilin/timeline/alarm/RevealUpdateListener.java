/*
 * Runs a staged reveal on the DragOverlay from one animated value. The centre ring fades out over
 * 0 to 0.2, then reappears at full alpha and grows from scale 0. Four drag rings then fade out
 * while expanding, starting at 0.4, 0.45, 0.5 and 0.55.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;

final class RevealUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private DragOverlay panel;

    RevealUpdateListener(DragOverlay dragOverlay) { this.panel = dragOverlay; }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float time = (Float) animation.getAnimatedValue();
        if (time <= 0.2f) {
            // At time 0.1 the ring's alpha is 0.5. It reaches 0 at 0.2.
            float n2 = 1.0f - 5.0f * time;
            if (n2 < 0.0f)
                n2 = 0.0f;
            this.panel.centerRing.setAlpha(n2);
        }
        if (time > 0.2f && time <= 0.45f) {
            // The scale reaches 1 at time 0.4 and is clamped there until 0.45. At time 0.3 it is
            // 0.5.
            float n3 = (time - 0.2f) * 5.0f;
            if (n3 > 1.0f)
                n3 = 1.0f;
            this.panel.centerRing.setAlpha(1.0f);
            this.panel.centerRing.setScaleX(n3);
            this.panel.centerRing.setScaleY(n3);
        }
        if (time > 0.4f && time <= 0.8f) {
            // The divisors are chosen so rings 0 to 2 all finish at 0.75 and ring 3 at 0.8.
            // Example: at 0.575, n4 is 0.5, giving alpha 0.5 and scale 1.05.
            float n4 = (time - 0.4f) / 0.35f;
            if (n4 > 1.0f)
                n4 = 1.0f;
            this.panel.dragRings[0].setAlpha(1.0f - n4);
            // Each later ring grows further at full progress: 1.1, 1.125, 1.15 and 1.2.
            this.panel.dragRings[0].setScaleX(1.0f + n4 * 0.1f);
            this.panel.dragRings[0].setScaleY(1.0f + n4 * 0.1f);
        }
        if (time > 0.45f && time <= 0.8f) {
            float n5 = (time - 0.45f) / 0.3f;
            if (n5 > 1.0f)
                n5 = 1.0f;
            this.panel.dragRings[1].setAlpha(1.0f - n5);
            this.panel.dragRings[1].setScaleX(1.0f + n5 * 0.125f);
            this.panel.dragRings[1].setScaleY(1.0f + n5 * 0.125f);
        }
        if (time > 0.5f && time <= 0.8f) {
            float n6 = (time - 0.5f) * 4.0f;
            if (n6 > 1.0f)
                n6 = 1.0f;
            this.panel.dragRings[2].setAlpha(1.0f - n6);
            this.panel.dragRings[2].setScaleX(1.0f + n6 * 0.15f);
            this.panel.dragRings[2].setScaleY(1.0f + n6 * 0.15f);
        }
        if (time > 0.55f && time <= 0.85f) {
            float n7 = (time - 0.55f) * 4.0f;
            if (n7 > 1.0f)
                n7 = 1.0f;
            this.panel.dragRings[3].setAlpha(1.0f - n7);
            this.panel.dragRings[3].setScaleX(1.0f + n7 * 0.2f);
            this.panel.dragRings[3].setScaleY(1.0f + n7 * 0.2f);
        }
    }
}
