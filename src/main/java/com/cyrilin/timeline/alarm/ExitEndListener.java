/*
 * Starts the DragOverlay's snap-back when an animation ends, but only if no drag is under way.
 */
package com.cyrilin.timeline.alarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ExitEndListener extends AnimatorListenerAdapter {
    private DragOverlay panel;
    ExitEndListener(DragOverlay panel) { this.panel = panel; }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        // While panel.dragging is set, the snap-back is skipped.
        if (!panel.dragging)
            panel.startSnapBack();
    }
}
