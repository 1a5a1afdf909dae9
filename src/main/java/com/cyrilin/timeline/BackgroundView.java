/*
 * Paints the timeline backdrop: a flat light-grey fill with the scrubber bitmap drawn at the top,
 * centred horizontally.
 */
package com.cyrilin.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.cyrilin.R;

public class BackgroundView extends View {
    private Bitmap background;

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // inScaled is off, so the bitmap keeps its pixel size and the centring maths uses real
        // pixels.
        decodeOptions.inScaled = false;

        background = BitmapFactory.decodeResource(getResources(), R.drawable.scrubber, decodeOptions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grey fill is drawn first so the bitmap sits on top of it.
        canvas.drawColor(Color.rgb(242, 242, 242));
        canvas.drawBitmap(
                background,
                (getMeasuredWidth() - background.getWidth()) / 2.0f,
                0.0f,
                null
        );
    }
}
