/*
 * Runs when dismiss()'s fade ends, hiding the handles and dots and clearing active on the
 * controller.
 */
package com.cyrilin.timeline.alarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class TrackerHideEndListener extends AnimatorListenerAdapter {
    private TrackerController owner;

    TrackerHideEndListener(TrackerController controller) {
        this.owner = controller;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.owner.rightHandle.setVisibility(View.INVISIBLE);
        this.owner.leftHandle.setVisibility(View.INVISIBLE);
        for (int index = 0; index < 6; index++) {
            this.owner.dots[index].setVisibility(View.INVISIBLE);
        }
        this.owner.active = false;
    }
}
