/*
 * Starts the DragOverlay's snap-back whenever the animation ends. Unlike ExitEndListener, it does
 * not check for an active drag.
 */
package com.cyrilin.timeline.alarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SlideEndListener extends AnimatorListenerAdapter {
    private DragOverlay panel;
    SlideEndListener(DragOverlay panel) { this.panel = panel; }

    @Override
    public final void onAnimationEnd(Animator animator)
    { panel.startSnapBack(); }
}
