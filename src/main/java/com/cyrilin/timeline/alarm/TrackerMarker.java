/*
 * Shows one scheduled item on the timeline as three views: a small colored pin, a 64-pixel
 * TrackerIconView marker and an optional text label in its own container. addTo inserts them into
 * the parent, setMarkerX and setMarkerY keep them aligned around one center point, and
 * computePosition turns the item's time into a y offset. show and hide animate the marker between
 * scale 0.3 and 1, with hidden and pendingHide deciding whether a call has any effect.
 */
package com.cyrilin.timeline.alarm;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrilin.R;
import com.cyrilin.timeline.TimelineView;

import java.util.Calendar;

public final class TrackerMarker {
    public long id;
    public Calendar calendar;
    public float position;      // Y position of the marker
    public int colorIndex;      // Red, Green, Orange, Purple or Blue
    public int iconIndex;       // Task, Phone, Location, Reminder or Time
    public String text;         // Label text shown beside the marker

    TrackerIconView marker;
    RelativeLayout labelContainer;
    private TextView labelView;
    private ImageView pin;
    private ValueAnimator animator;
    /**
     * Side the current label was inflated for, so refreshMarker can tell when a time change moved
     * it to the other side.
     */
    private boolean labelOnLeft;

    private boolean hidden;         // True while the marker is shrunk away.
    private boolean pendingHide;    // Blocks show() unless it is forced.

    public TrackerMarker(Context context, long id, int colorIndex, int iconIndex) {
        this.calendar = Calendar.getInstance();
        this.id = id;
        this.colorIndex = colorIndex;
        this.iconIndex = iconIndex;

        // The marker view draws the colored tracker and its icon.
        this.marker = new TrackerIconView(context, colorIndex, iconIndex);
        this.marker.setPivotX(32.0f);
        this.marker.setPivotY(32.0f);

        // Small colored pin image placed behind the marker on the timeline.
        this.pin = new ImageView(context);
        // text is still null here, so this only sets the pin and icon images; no label is built
        // before addTo creates the container.
        this.refreshMarker();

        this.hidden = true;
        this.marker.setVisibility(View.INVISIBLE);
        this.marker.setScaleX(0.3f);
        this.marker.setScaleY(0.3f);
        this.position = 0;
        this.pendingHide = false;
    }

    private boolean isRightAligned() {
        // Example: with intervalMinutes 30 the modulus is 3,600,000 ms, so a local time on the
        // hour returns true and one on the half hour returns false; any leftover seconds or
        // milliseconds also give false.
        long time = calendar.getTimeInMillis() + TimelineView.timeZoneOffset;
        long remainder = time % (TimelineView.intervalMinutes * 60 * 1000 << 1);
        return remainder == 0;
    }

    private void buildLabel() {
        // Drop any previous label first so a rebuild never stacks two; null or empty text then
        // leaves no label.
        if (this.labelView != null) {
            this.labelContainer.removeAllViews();
            this.labelView = null;
        }

        if (this.text == null || this.text.equals("")) {
            return;
        }

        // Needs labelContainer, which only addTo creates, and only when colorIndex is not -1.
        LayoutInflater inflater = (LayoutInflater) this.labelContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Labels on times that are a multiple of twice the interval go on the right.
        if (this.isRightAligned()) {
            inflater.inflate(R.layout.tracker_text_right, this.labelContainer, true);
            this.labelContainer.setX(TimelineView.centerX + 32);
            this.labelOnLeft = false;
        } else {
            inflater.inflate(R.layout.tracker_text_left, this.labelContainer, true);
            this.labelContainer.setX(TimelineView.centerX - 360);
            this.labelOnLeft = true;
        }

        this.labelView = (TextView) this.labelContainer.findViewById(R.id.tracker_text_view);
        this.labelView.setText(this.text);

        this.labelContainer.setScaleY(0.3f);
        this.labelContainer.setVisibility(View.INVISIBLE);
    }

    public final float getCenterY() {
        return this.marker.getY() + 32;
    }

    public final void setAlpha(float alpha) {
        this.marker.setAlpha(alpha);
        this.pin.setAlpha(alpha);
    }

    public final void addTo(ViewGroup parentView) {
        RelativeLayout.LayoutParams pinLayout = new RelativeLayout.LayoutParams(21, 21);
        pinLayout.topMargin = 0;
        pinLayout.leftMargin = TimelineView.centerX - 10;
        parentView.addView(this.pin, pinLayout);

        RelativeLayout.LayoutParams markerLayout = new RelativeLayout.LayoutParams(64, 64);
        markerLayout.topMargin = 0;
        markerLayout.leftMargin = TimelineView.centerX - 32;
        parentView.addView(this.marker, markerLayout);

        // With colorIndex -1 no label container exists; setMarkerX, setMarkerY and removeFrom
        // check for that, while setLabelAlpha and building a non-empty label expect the container.
        if (this.colorIndex != -1) {
            this.labelContainer = new RelativeLayout(parentView.getContext());
            // Pivot 26 px down, the same offset setMarkerY uses, so vertical scaling stays
            // centered on the marker's y.
            this.labelContainer.setPivotY(26.0f);
            parentView.addView(this.labelContainer);
            this.buildLabel();
        }
    }

    /**
     * Shrinks the marker over 100 ms. hidden is set at once rather than when the animation ends,
     * so a second hide during the shrink is ignored and a show can start right away; pending true
     * keeps later show(false) calls from undoing it.
     */
    public final void hide(boolean pending) {
        if (this.hidden) {
            return;
        }

        if (this.animator != null) {
            this.animator.cancel();
        }

        // Shrink the marker
        this.animator = ValueAnimator.ofFloat(1.0f, 0.3f);
        this.animator.addUpdateListener(new TrackerItemScaleListener(this));
        this.animator.addListener(new TrackerItemHideListener(this));
        this.animator.setDuration(100);
        this.animator.start();

        this.hidden = true;

        this.pendingHide = pending;
    }

    public final void bringToFront() {
        this.pin.bringToFront();
        this.marker.bringToFront();
    }

    public final void setMarkerY(float y) {
        this.marker.setY(y - 32);
        this.pin.setY(y - 10.5f);
        if (this.labelContainer != null) {
            this.labelContainer.setY(y - 26.0f);
        }
    }

    public final void removeFrom(ViewGroup view) {
        view.removeView(this.pin);
        view.removeView(this.marker);
        if (this.labelContainer != null) {
            view.removeView(this.labelContainer);
        }
    }

    public final void show(boolean overridePending) {
        // Example: after hide(true), show(false) returns at once, while show(true) grows the
        // marker and clears the block.
        if (!this.hidden || !overridePending && this.pendingHide) {
            return;
        }

        if (this.animator != null) {
            this.animator.cancel();
        }

        this.marker.setVisibility(View.VISIBLE);
        if (this.labelContainer != null) {
            this.labelContainer.setVisibility(View.VISIBLE);
        }

        this.animator = ValueAnimator.ofFloat(0.3f, 1.0f);
        this.animator.addUpdateListener(new TrackerItemGrowListener(this));
        this.animator.setDuration(100);
        this.animator.start();

        this.hidden = false;
        this.pendingHide = false;
    }

    public final void computePosition() {
        // Position is 64 px plus one tick height for each interval of time ahead of now. Example:
        // tickHeight 100, intervalMinutes 30 and pixelScale 1 put a time 30 minutes ahead at 64 +
        // 100 = 164; past times come out below 64.
        long millisAhead = calendar.getTimeInMillis() - System.currentTimeMillis();
        this.position = 64.0f + (millisAhead * TimelineView.tickHeight) /
                (TimelineView.intervalMinutes * TimelineView.pixelScale * 60 * 1000);
    }

    public final void setMarkerX(float x) {
        // Same offsets as addTo: half the 64-pixel marker and about half the 21-pixel pin; the
        // label sits 32 px right or 360 px left of x, as in buildLabel.
        this.marker.setX(x - 32);
        this.pin.setX(x - 10);
        if (this.labelContainer != null) {
            if (this.isRightAligned()) {
                this.labelContainer.setX(x + 32);
            } else {
                this.labelContainer.setX(x - 360);
            }
        }
    }

    public final void setLabelAlpha(float alpha) {
        this.labelContainer.setAlpha(alpha);
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final void refreshMarker() {
        switch (colorIndex) {
            case 0:
                this.pin.setImageResource(R.drawable.marker_red);
                break;
            case 1:
                this.pin.setImageResource(R.drawable.marker_green);
                break;
            case 2:
                this.pin.setImageResource(R.drawable.marker_orange);
                break;
            case 3:
                this.pin.setImageResource(R.drawable.marker_purple);
                break;
            case 4:
                this.pin.setImageResource(R.drawable.marker_blue);
                break;
            default:
                this.pin.setImageResource(R.drawable.blank);
                break;
        }

        // A null text leaves any existing label untouched. With a label present, empty text
        // removes it, a side change rebuilds it and otherwise only the text is replaced; without
        // one, non-empty text builds it.
        if (this.text != null) {
            if (this.labelView != null) {
                if (this.text.equals("")) {
                    this.buildLabel();
                } else if (this.isRightAligned()) {
                    if (this.labelOnLeft) {
                        this.buildLabel();
                    } else {
                        this.labelView.setText(this.text);
                    }
                } else {
                    if (this.labelOnLeft) {
                        this.labelView.setText(this.text);
                    } else {
                        this.buildLabel();
                    }
                }
            } else if (!this.text.equals("")) {
                this.buildLabel();
            }
        }

        // setStyle only swaps bitmaps, so invalidate is needed for the new style to be drawn.
        this.marker.setStyle(this.colorIndex, this.iconIndex);
        this.marker.invalidate();
    }
}
