/*
 * When the animation ends, makes the tracker item's marker invisible, and its label container too
 * if there is one; invisible views keep their layout space.
 */
package com.cyrilin.timeline.alarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class TrackerItemHideListener extends AnimatorListenerAdapter {
    private TrackerMarker item;

    TrackerItemHideListener(TrackerMarker item) {
        this.item = item;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        item.marker.setVisibility(View.INVISIBLE);
        if (item.labelContainer != null)
            item.labelContainer.setVisibility(View.INVISIBLE);
    }
}
