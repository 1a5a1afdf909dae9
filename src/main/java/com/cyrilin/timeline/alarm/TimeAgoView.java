/*
 * Draws text to the right of the timeline centre for one Calendar. Mode 0 shows the date and clock
 * time. Mode 1 shows the elapsed time as a number, a unit and "ago". setTime stores the time and
 * calls showDate, which shows the date and schedules ResetRunnable to switch back to elapsed mode
 * 2 seconds later.
 */
package com.cyrilin.timeline.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;

import com.cyrilin.timeline.TimelineView;

import java.util.Calendar;

public final class TimeAgoView
        extends View
{

    private Paint datePaint;
    private Paint numberPaint;
    private Calendar time;
    private Paint timePaint;
    private Paint unitPaint;

    /**
     * new Handler() binds to the looper of the thread that builds the view, so the reset runs on
     * that thread.
     */
    private Handler handler;
    private Runnable resetTask;
    // 0 draws the date and time, 1 draws the elapsed time
    int mode;

    public TimeAgoView(Context context)
    {
        super(context);
        datePaint = new Paint();
        datePaint.setTextAlign(Paint.Align.LEFT);
        datePaint.setColor(0xff909090);
        datePaint.setStyle(Paint.Style.FILL);
        datePaint.setTextSize(26F);
        timePaint = new Paint();
        timePaint.setTextAlign(Paint.Align.LEFT);
        timePaint.setColor(0xff909090);
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setTextSize(21F);
        unitPaint = new Paint();
        unitPaint.setTextAlign(Paint.Align.LEFT);
        unitPaint.setColor(0xff909090);
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setTextSize(18F);
        numberPaint = new Paint();
        numberPaint.setTextAlign(Paint.Align.LEFT);
        numberPaint.setColor(0xff909090);
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setTextSize(42F);
        // The view starts in elapsed mode, but draws nothing until setTime supplies a time.
        mode = 1;
        resetTask = new ResetRunnable(this);
        handler = new Handler();
    }

    public final void showDate()
    {
        // Cancelling the pending reset restarts the 2-second window, so repeated calls extend the
        // date display rather than ending it early.
        if (resetTask != null)
            handler.removeCallbacks(resetTask);
        mode = 0;
        invalidate();
        handler.postDelayed(resetTask, 2000L);
    }

    public final void setTime(Calendar calendar)
    {
        time = calendar;
        showDate();
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (time != null)
        {
            if (mode == 0)
            {
                canvas.drawText(DateFormat.format("MMM dd", time).toString(), TimelineView.centerX + 90F, 46F, datePaint);
                canvas.drawText(DateFormat.format("h:mm a", time).toString(), TimelineView.centerX + 90F, 68F, timePaint);
            } else
            {
                long timeAgo = System.currentTimeMillis() - time.getTimeInMillis();
                int value;
                String units;
                // The comparisons are strict: exactly 24 hours (86400000 ms) falls into the hours
                // branch and shows "24 hrs".
                if (timeAgo > 86400000L)
                {
                    // The long division truncates before Math.round runs. Example: 47 hours gives
                    // 169200000 / 86400000 = 1, shown as "1 day".
                    value = Math.round(timeAgo / 86400000L);
                    units = value != 1 ? "days" : "day";
                } else if (timeAgo > 3600000L)
                {
                    value = Math.round(timeAgo / 3600000L);
                    units = value != 1 ? "hrs" : "hr";
                } else
                {
                    // Less than one minute shows "0 mins". A time in the future gives a negative
                    // difference and lands in this branch.
                    value = Math.round(timeAgo / 60000L);
                    units = value != 1 ? "mins" : "min";
                }

                canvas.drawText(String.valueOf(value), TimelineView.centerX + 90F, 62F, numberPaint);
                // The unit and "ago" share one x, 3 px past the number's measured width, and are
                // stacked at baselines 45 and 61.
                canvas.drawText(units, numberPaint.measureText(String.valueOf(value)) + (TimelineView.centerX + 93F), 45F, unitPaint);
                canvas.drawText("ago", numberPaint.measureText(String.valueOf(value)) + (TimelineView.centerX + 93F), 61F, unitPaint);
            }
        }
    }
}
