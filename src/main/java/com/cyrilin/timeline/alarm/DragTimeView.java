/*
 * Draws a fixed-size badge: one of two unscaled background bitmaps, chosen by the public
 * leftActive flag, with a white label centred on it. setLabel replaces the text and redraws the
 * view.
 */
package com.cyrilin.timeline.alarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cyrilin.R;

public final class DragTimeView
        extends View {

    private Bitmap leftBackground;
    /**
     * onDraw reads this flag directly. Changing it shows up at the next draw, since nothing here
     * invalidates the view when it changes.
     */
    public boolean leftActive;
    private String label;
    private Bitmap rightBackground;
    private Paint textPaint;

    public DragTimeView(Context context) {
        super(context);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Turning off density scaling keeps the bitmaps at their pixel size, so the hard-coded
        // text position (81, 37) lines up with them on every screen density.
        opt.inScaled = false;
        leftBackground = BitmapFactory.decodeResource(getResources(), R.drawable.drag_time_left_bg, opt);
        rightBackground = BitmapFactory.decodeResource(getResources(), R.drawable.drag_time_right_bg, opt);
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(28F);
        label = "Time";
        leftActive = false;
    }

    public final void setLabel(String labelText) {
        label = labelText;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (leftActive)
            canvas.drawBitmap(leftBackground, 0.0f, 0.0f, null);
        else
            canvas.drawBitmap(rightBackground, 0.0f, 0.0f, null);

        // With CENTER alignment, 81 is the horizontal middle of the text, not its left edge; 37 is
        // the baseline.
        canvas.drawText(label, 81F, 37F, textPaint);
    }
}
