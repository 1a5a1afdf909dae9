/*
 * Tracks a finger dragged across the timeline's center line with overlay views: a 256-pixel
 * background that follows the finger, two handles 220 px either side of center, six grey dots
 * between them and a time label. show() places them at a y and animates them outward. drag() moves
 * the background, snaps it onto the handle on the finger's side, or switches it to an arrow.
 * dismiss() fades everything out and reports the state the gesture ended in. State lives in
 * active, snapped, arrowShown and snapX, and the listener classes in this package write the
 * package-private views and active directly.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrilin.R;
import com.cyrilin.timeline.TimelineView;

import java.util.Calendar;

public final class TrackerController {
    /**
     * Three dots right of center (indices 0 to 2) and three left (3 to 5); the expand animation
     * spreads them, and snapping hides one side's three.
     */
    ImageView[] dots = new ImageView[6];
    ImageView rightHandle;
    ImageView leftHandle;
    private ImageView background;
    private DragTimeView label;

    /**
     * Set by show() and cleared only when the dismiss fade ends, so it stays true through the 50
     * ms fade.
     */
    boolean active;
    /**
     * Static, so every instance shares the handle centers last written by layoutHandles; they stay
     * 0 until it runs, and drag() measures against them.
     */
    private static float rightEdgeX;
    private static float leftEdgeX;
    private boolean arrowShown;
    /**
     * Never true together with arrowShown: snapping only happens while neither is set, entering
     * the arrow clears snapped, and show() resets both.
     */
    private boolean snapped;
    private float snapX;
    private ValueAnimator animator;

    public TrackerController(Context context, ViewGroup parent) {
        for (int index = 0; index < 6; index++) {
            this.dots[index] = new ImageView(context);
            this.dots[index].setImageResource(R.drawable.marker_grey);
            this.dots[index].setVisibility(View.INVISIBLE);
            this.dots[index].setAlpha(0.0f);
            RelativeLayout.LayoutParams dotLayoutParams = new RelativeLayout.LayoutParams(21, 21);
            dotLayoutParams.topMargin = 0;
            dotLayoutParams.leftMargin = 0;
            parent.addView(this.dots[index], dotLayoutParams);
        }

        this.rightHandle = new ImageView(context);
        this.rightHandle.setImageResource(R.drawable.tracker_drag_edit_target);
        // Pivots sit on each handle's inner edge (left for the right handle, right for the left
        // one), so scaling grows the handles outward from the center line.
        this.rightHandle.setPivotX(0.0f);
        this.rightHandle.setPivotY(32.0f);
        this.rightHandle.setAlpha(0.1f);
        this.rightHandle.setScaleX(0.1f);
        this.rightHandle.setScaleY(0.1f);
        this.rightHandle.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams rightHandleLayoutParams = new RelativeLayout.LayoutParams(66, 64);
        rightHandleLayoutParams.topMargin = 0;
        rightHandleLayoutParams.leftMargin = 0;
        parent.addView(this.rightHandle, rightHandleLayoutParams);

        this.leftHandle = new ImageView(context);
        this.leftHandle.setImageResource(R.drawable.tracker_drag_edit_target);
        this.leftHandle.setPivotX(66.0f);
        this.leftHandle.setPivotY(32.0f);
        this.leftHandle.setAlpha(0.0f);
        this.leftHandle.setScaleX(0.1f);
        this.leftHandle.setScaleY(0.1f);
        this.leftHandle.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams leftHandleLayoutParams = new RelativeLayout.LayoutParams(66, 64);
        leftHandleLayoutParams.topMargin = 0;
        leftHandleLayoutParams.leftMargin = 0;
        parent.addView(this.leftHandle, leftHandleLayoutParams);

        this.background = new ImageView(context);
        this.background.setImageResource(R.drawable.tracker_drag_background);
        this.background.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams editLayoutParams = new RelativeLayout.LayoutParams(256, 256);
        editLayoutParams.topMargin = 0;
        editLayoutParams.leftMargin = 0;
        parent.addView(this.background, editLayoutParams);

        this.label = new DragTimeView(context);
        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(162, 56);
        labelLayoutParams.topMargin = 0;
        labelLayoutParams.leftMargin = TimelineView.centerX - 202;
        parent.addView(this.label, labelLayoutParams);
        this.label.setVisibility(View.INVISIBLE);

        this.snapped = false;
    }

    private boolean isSnappedLeft() {
        return this.snapX < TimelineView.centerX;
    }

    /**
     * Fades the handles and dots over 50 ms and reports the end state; snapped and arrowShown keep
     * their values until the next show().
     */
    public final int dismiss(boolean forceDelete) {
        int result;
        if (!this.active) {
            return 0;
        }

        if (this.animator != null) {
            this.animator.cancel();
        }
        this.background.setVisibility(View.INVISIBLE);
        this.label.setVisibility(View.INVISIBLE);
        this.background.setImageResource(R.drawable.tracker_drag_background);

        this.animator = ValueAnimator.ofFloat(1.0f, 0.1f);
        this.animator.addUpdateListener(new TrackerFadeListener(this));
        this.animator.addListener(new TrackerHideEndListener(this));
        this.animator.setDuration(50);
        this.animator.start();

        // Example: snapped gives 1 either way; arrowShown gives 2 normally but 1 with forceDelete;
        // neither gives 0, as does an inactive tracker.
        if (forceDelete) {
            result = (this.snapped || this.arrowShown) ? 1 : 0;
        } else {
            result = this.snapped ? 1 : (this.arrowShown ? 2 : 0);
        }
        return result;
    }

    public final void layoutHandles() {
        // Handle centers sit 220 px either side of the center line; subtracting half the width
        // turns a center into the view's left x, so widths must already be measured.
        rightEdgeX = TimelineView.centerX + 220;
        leftEdgeX = TimelineView.centerX - 220;
        this.leftHandle.setX(leftEdgeX - this.leftHandle.getWidth() * 0.5f);
        this.rightHandle.setX(rightEdgeX - this.rightHandle.getWidth() * 0.5f);
    }

    /**
     * Centers the background, handles and dots on y at the center line, then grows them over 250
     * ms.
     */
    public final void show(float y) {
        // Cancel before setting active: cancelling a running fade fires its end listener, which
        // clears active and hides the handles, and that has to happen before this method turns
        // them back on.
        if (this.animator != null) {
            this.animator.cancel();
        }

        this.active = true;
        this.snapped = false;
        this.arrowShown = false;
        this.rightHandle.setY(y - 32.0f);
        this.leftHandle.setY(y - 32.0f);
        this.background.setY(y - 128.0f);
        this.background.setX(TimelineView.centerX - this.background.getWidth() * 0.5f);

        this.rightHandle.setVisibility(View.VISIBLE);
        this.leftHandle.setVisibility(View.VISIBLE);
        this.background.setVisibility(View.VISIBLE);

        for (int index = 0; index < 6; index++) {
            this.dots[index].setY(y - 10.5f);
            this.dots[index].setX(TimelineView.centerX - 10.5f);
            this.dots[index].setVisibility(View.VISIBLE);
        }

        this.animator = ValueAnimator.ofFloat(0.1f, 1.0f);
        this.animator.addUpdateListener(new TrackerExpandListener(this));
        this.animator.setDuration(250);
        this.animator.start();
    }

    public final void setTime(Calendar calendar) {
        this.label.setLabel(DateFormat.format("h:mm a", calendar).toString());
    }

    /**
     * Feeds one finger position into a three-state machine (free, snapped, arrow) and returns true
     * only while the arrow is shown; an inactive tracker returns false and changes nothing.
     */
    public final boolean drag(float x, float y) {
        boolean arrowVisible = true;

        if (!this.active) {
            arrowVisible = false;
        } else if (this.arrowShown) {
            // The arrow is already shown; keep reporting it.
        } else if (this.snapped) {
            float targetX, targetY;
            if (this.snapX > TimelineView.centerX) {
                targetX = rightEdgeX;
                targetY = this.rightHandle.getY() + 32.0f;
            } else {
                targetX = leftEdgeX;
                targetY = this.leftHandle.getY() + 32.0f;
            }
            // Within 64 px of the handle center the snap holds. Example: 40 px right and 40 px
            // down is about 56.6 px, still snapped.
            if (Math.sqrt(Math.pow(targetX - x, 2) + (float) Math.pow(targetY - y, 2)) < 64.0) {
                arrowVisible = false;
            } else if (Math.abs(targetX - x) < 32.0f) {
                this.background.setImageResource(R.drawable.tracker_drag_arrow);
                this.arrowShown = true;
                this.snapped = false;
                moveArrow(y, targetY);
            } else {
                // Any other exit unsnaps: restore the plain background, follow the finger and
                // bring back the handle and dots hidden when snapping.
                this.background.setImageResource(R.drawable.tracker_drag_background);
                this.background.setX(x - 128.0f);
                this.background.setY(y - 128.0f);
                if (isSnappedLeft()) {
                    this.rightHandle.setVisibility(View.VISIBLE);
                    for (int index = 0; index < 3; index++) {
                        this.dots[index].setVisibility(View.VISIBLE);
                    }
                } else {
                    this.leftHandle.setVisibility(View.VISIBLE);
                    for (int index = 3; index < 6; index++) {
                        this.dots[index].setVisibility(View.VISIBLE);
                    }
                }
                this.label.setVisibility(View.INVISIBLE);
                this.snapped = false;
                arrowVisible = false;
            }
        } else {
            float targetX, targetY;
            if (x > TimelineView.centerX) {
                targetX = rightEdgeX;
                targetY = this.rightHandle.getY() + 32.0f;
            } else {
                targetX = leftEdgeX;
                targetY = this.leftHandle.getY() + 32.0f;
            }
            // Example: with the right handle centered at y 500, a finger at rightEdgeX + 30, y 540
            // is 50 px away and snaps; at y 580 it is about 85 px away and only moves the
            // background.
            if (Math.sqrt(Math.pow(targetX - x, 2) + (float) Math.pow(targetY - y, 2)) < 64.0) {
                this.background.setImageResource(R.drawable.tracker_drag_edit);
                this.background.setX(targetX - 128.0f);
                this.background.setY(targetY - 128.0f);
                this.snapX = targetX;
                this.snapped = true;
                // The label goes on the side opposite the snapped handle, and the other side's
                // handle and dots are hidden, leaving only the snapped side.
                if (isSnappedLeft()) {
                    this.label.setX(TimelineView.centerX + 40.0f);
                    this.label.leftActive = true;
                    this.rightHandle.setVisibility(View.INVISIBLE);
                    for (int index = 0; index < 3; index++) {
                        this.dots[index].setVisibility(View.INVISIBLE);
                    }
                } else {
                    this.label.setX(TimelineView.centerX - 202.0f);
                    this.label.leftActive = false;
                    this.leftHandle.setVisibility(View.INVISIBLE);
                    for (int index = 3; index < 6; index++) {
                        this.dots[index].setVisibility(View.INVISIBLE);
                    }
                }
                this.label.setY(targetY - 28.0f);
                this.label.setVisibility(View.VISIBLE);
                arrowVisible = false;
            } else {
                this.background.setX(x - 128.0f);
                this.background.setY(y - 128.0f);
                arrowVisible = false;
            }
        }

        return arrowVisible;
    }

    /**
     * Moves the handles and background to anchorY, puts the label at y, and spreads each side's
     * three dots evenly between them. Example: y 400 and anchorY 200 put dot centers at 350, 300
     * and 250 for index%3 of 0, 1 and 2.
     */
    public final void moveArrow(float anchorY, float y) {
        this.rightHandle.setY(anchorY - 32.0f);
        this.leftHandle.setY(anchorY - 32.0f);
        for (int index = 0; index < 6; index++) {
            this.dots[index].setY((y - 10.5f) - ((y - anchorY) * (index % 3 + 1)) / 4.0f);
        }
        this.background.setY(anchorY - 128.0f);
        this.label.setY(y - 28.0f);
    }
}
