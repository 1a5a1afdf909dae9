/*
 * Paints one colored tracker bitmap and one icon bitmap at the view's top-left corner, with the
 * icon over the tracker. setStyle picks both bitmaps from two indices and can be called again to
 * restyle. It does not request a redraw, so callers invalidate afterwards, as
 * TrackerMarker.refreshMarker does.
 */
package com.cyrilin.timeline.alarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.cyrilin.R;

public final class TrackerIconView extends View {
    private Bitmap markerBitmap;  // Colored tracker bitmap
    private Bitmap iconBitmap;    // Icon drawn on top of the tracker

    public TrackerIconView(Context context, int markerStyle, int iconStyle) {
        super(context);
        this.setStyle(markerStyle, iconStyle);
    }

    public final void setStyle(int markerStyle, int iconStyle) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off inScaled decodes each resource at its stored pixel size rather than scaling
        // it for the screen density.
        options.inScaled = false;

        // Indices 0 to 4 pick red, green, orange, purple and blue; any other value, including -1,
        // falls back to the new-tracker image.
        switch (markerStyle) {
            case 0:
                this.markerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tracker_red, options);
                break;
            case 1:
                this.markerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tracker_green, options);
                break;
            case 2:
                this.markerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tracker_orange, options);
                break;
            case 3:
                this.markerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tracker_purple, options);
                break;
            case 4:
                this.markerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tracker_blue, options);
                break;
            default:
                this.markerBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tracker_new, options);
                break;
        }

        // Indices 0 to 4 pick the task, phone, location, reminder and time icons; any other value
        // uses the blank image.
        switch (iconStyle) {
            case 0:
                this.iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_task, options);
                break;
            case 1:
                this.iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_phone, options);
                break;
            case 2:
                this.iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_location, options);
                break;
            case 3:
                this.iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_reminder, options);
                break;
            case 4:
                this.iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_time, options);
                break;
            default:
                this.iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.blank, options);
                break;
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order sets layering: the icon is drawn second, so it sits on top of the tracker.
        canvas.drawBitmap(this.markerBitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(this.iconBitmap, 0.0f, 0.0f, null);
    }
}
