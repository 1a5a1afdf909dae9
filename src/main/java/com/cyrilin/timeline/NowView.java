/*
 * Draws the top bar of the timeline: month, date and weekday images, a 12-hour clock with a
 * blinking colon, AM/PM, and the now marker. updateTime reads the system clock and redraws.
 * fadeOut and fadeIn run a 250 ms integer animator between 255 and 0, and onDraw reads its current
 * value on every frame. That value cross-fades the now label and clock against the now button and
 * slides the marker lines up. The hidden flag gates updateTime, the fades and isTouchOnButton, so
 * the clock freezes and the button becomes tappable only after fadeOut.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyrilin.R;

import java.util.Calendar;

public class NowView extends View {
    /**
     * Set by fadeOut and cleared by fadeIn. While it is true, updateTime leaves the calendar
     * unchanged.
     */
    private boolean hidden;

    private Bitmap topBar;
    private Bitmap markerLine1;
    private Bitmap markerLine2;
    private Bitmap nowLabel;
    private Bitmap nowButton;
    /**
     * Indexed by monthIndex (0 to 11), dayIndex (0 to 30) and weekdayIndex (0 to 6). Each array is
     * filled in the constructor.
     */
    private Bitmap[] monthBitmaps;
    private Bitmap[] dateBitmaps;
    private Bitmap[] dayBitmaps;
    private Bitmap[] ampmBitmaps;

    /**
     * Holds the time shown by the clock. It is refreshed only by updateTime.
     */
    private Calendar calendar;
    /**
     * Zero-based day of month, for example the 31st gives 30, matching dateBitmaps.
     */
    private int dayIndex;
    private int monthIndex;
    /**
     * DAY_OF_WEEK minus 1, so Calendar.SUNDAY (1) selects dayBitmaps[0].
     */
    private int weekdayIndex;
    private Paint largeTextPaint;
    private Paint smallTextPaint;
    /**
     * Its alpha follows the animator value, so what it draws fades out with fadeOut.
     */
    private Paint fadeInPaint;
    /**
     * Its alpha is the inverse of fadeInPaint, so the now button appears as the label disappears.
     */
    private Paint fadeOutPaint;

    /**
     * Stays set after it finishes, so onDraw keeps using its final value, 0 or 255.
     */
    private ValueAnimator animator;

    public NowView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // inScaled is off, so bitmaps keep their pixel sizes and the fixed offsets in onDraw line
        // up.
        decodeOptions.inScaled = false;

        topBar = BitmapFactory.decodeResource(getResources(), R.drawable.top_action_bar, decodeOptions);
        markerLine1 = BitmapFactory.decodeResource(getResources(), R.drawable.now_marker_l1, decodeOptions);
        markerLine2 = BitmapFactory.decodeResource(getResources(), R.drawable.now_marker_l2, decodeOptions);
        nowLabel = BitmapFactory.decodeResource(getResources(), R.drawable.now_label, decodeOptions);
        nowButton = BitmapFactory.decodeResource(getResources(), R.drawable.button_now, decodeOptions);

        // Index 0 is month_01, matching Calendar.MONTH, which counts January as 0.
        monthBitmaps = new Bitmap[12];
        monthBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.month_01, decodeOptions);
        monthBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.month_02, decodeOptions);
        monthBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.month_03, decodeOptions);
        monthBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.month_04, decodeOptions);
        monthBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.month_05, decodeOptions);
        monthBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.month_06, decodeOptions);
        monthBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.month_07, decodeOptions);
        monthBitmaps[7] = BitmapFactory.decodeResource(getResources(), R.drawable.month_08, decodeOptions);
        monthBitmaps[8] = BitmapFactory.decodeResource(getResources(), R.drawable.month_09, decodeOptions);
        monthBitmaps[9] = BitmapFactory.decodeResource(getResources(), R.drawable.month_10, decodeOptions);
        monthBitmaps[10] = BitmapFactory.decodeResource(getResources(), R.drawable.month_11, decodeOptions);
        monthBitmaps[11] = BitmapFactory.decodeResource(getResources(), R.drawable.month_12, decodeOptions);

        dateBitmaps = new Bitmap[31];
        dateBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.date_01, decodeOptions);
        dateBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.date_02, decodeOptions);
        dateBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.date_03, decodeOptions);
        dateBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.date_04, decodeOptions);
        dateBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.date_05, decodeOptions);
        dateBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.date_06, decodeOptions);
        dateBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.date_07, decodeOptions);
        dateBitmaps[7] = BitmapFactory.decodeResource(getResources(), R.drawable.date_08, decodeOptions);
        dateBitmaps[8] = BitmapFactory.decodeResource(getResources(), R.drawable.date_09, decodeOptions);
        dateBitmaps[9] = BitmapFactory.decodeResource(getResources(), R.drawable.date_10, decodeOptions);
        dateBitmaps[10] = BitmapFactory.decodeResource(getResources(), R.drawable.date_11, decodeOptions);
        dateBitmaps[11] = BitmapFactory.decodeResource(getResources(), R.drawable.date_12, decodeOptions);
        dateBitmaps[12] = BitmapFactory.decodeResource(getResources(), R.drawable.date_13, decodeOptions);
        dateBitmaps[13] = BitmapFactory.decodeResource(getResources(), R.drawable.date_14, decodeOptions);
        dateBitmaps[14] = BitmapFactory.decodeResource(getResources(), R.drawable.date_15, decodeOptions);
        dateBitmaps[15] = BitmapFactory.decodeResource(getResources(), R.drawable.date_16, decodeOptions);
        dateBitmaps[16] = BitmapFactory.decodeResource(getResources(), R.drawable.date_17, decodeOptions);
        dateBitmaps[17] = BitmapFactory.decodeResource(getResources(), R.drawable.date_18, decodeOptions);
        dateBitmaps[18] = BitmapFactory.decodeResource(getResources(), R.drawable.date_19, decodeOptions);
        dateBitmaps[19] = BitmapFactory.decodeResource(getResources(), R.drawable.date_20, decodeOptions);
        dateBitmaps[20] = BitmapFactory.decodeResource(getResources(), R.drawable.date_21, decodeOptions);
        dateBitmaps[21] = BitmapFactory.decodeResource(getResources(), R.drawable.date_22, decodeOptions);
        dateBitmaps[22] = BitmapFactory.decodeResource(getResources(), R.drawable.date_23, decodeOptions);
        dateBitmaps[23] = BitmapFactory.decodeResource(getResources(), R.drawable.date_24, decodeOptions);
        dateBitmaps[24] = BitmapFactory.decodeResource(getResources(), R.drawable.date_25, decodeOptions);
        dateBitmaps[25] = BitmapFactory.decodeResource(getResources(), R.drawable.date_26, decodeOptions);
        dateBitmaps[26] = BitmapFactory.decodeResource(getResources(), R.drawable.date_27, decodeOptions);
        dateBitmaps[27] = BitmapFactory.decodeResource(getResources(), R.drawable.date_28, decodeOptions);
        dateBitmaps[28] = BitmapFactory.decodeResource(getResources(), R.drawable.date_29, decodeOptions);
        dateBitmaps[29] = BitmapFactory.decodeResource(getResources(), R.drawable.date_30, decodeOptions);
        dateBitmaps[30] = BitmapFactory.decodeResource(getResources(), R.drawable.date_31, decodeOptions);

        dayBitmaps = new Bitmap[7];
        dayBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.day_00, decodeOptions);
        dayBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.day_01, decodeOptions);
        dayBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.day_02, decodeOptions);
        dayBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.day_03, decodeOptions);
        dayBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.day_04, decodeOptions);
        dayBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.day_05, decodeOptions);
        dayBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.day_06, decodeOptions);

        ampmBitmaps = new Bitmap[2];
        ampmBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.am, decodeOptions);
        ampmBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.pm, decodeOptions);

        largeTextPaint = new Paint();
        // Right alignment makes the x passed to drawText the right edge of the hour and minute
        // text.
        largeTextPaint.setTextAlign(Paint.Align.RIGHT);
        largeTextPaint.setColor(0xff33b5e5);
        largeTextPaint.setStyle(Paint.Style.FILL);
        largeTextPaint.setTextSize(56);

        smallTextPaint = new Paint();
        smallTextPaint.setTextAlign(Paint.Align.RIGHT);
        smallTextPaint.setColor(0xff33b5e5);
        smallTextPaint.setStyle(Paint.Style.FILL);
        smallTextPaint.setTextSize(28);

        fadeInPaint = new Paint();
        // Until the first fade, the label and clock are fully opaque and the now button is
        // invisible.
        fadeInPaint.setAlpha(255);

        fadeOutPaint = new Paint();
        fadeOutPaint.setAlpha(0);

        // calendar has no initializer, so this check always creates it here.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        hidden = false;
    }

    /**
     * Copies the current time into calendar and recomputes the three image indices. It does
     * nothing while hidden.
     */
    public final void updateTime() {
        if (!hidden) {
            calendar.setTimeInMillis(System.currentTimeMillis());

            dayIndex = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            monthIndex = calendar.get(Calendar.MONTH);
            weekdayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            invalidate();
        }
    }

    /**
     * month is zero-based as in Calendar.MONTH, while day and dayOfWeek are one-based as in
     * Calendar. For example, March 5 on a Sunday is (2, 5, 1).
     */
    public final void setDate(int month, int day, int dayOfWeek) {
        dayIndex = day - 1;
        monthIndex = month;
        weekdayIndex = dayOfWeek - 1;

        invalidate();
    }

    /**
     * Reports a tap only while hidden and within the top bar's height below screenTop. The
     * button's horizontal span is centred, so with a width of 720 and a 100 px button it is 310 to
     * 410.
     */
    public final boolean isTouchOnButton(MotionEvent event) {
        if (hidden && event.getY() <= topBar.getHeight() + TimelineView.screenTop) {
            float leftX = (getMeasuredWidth() - nowButton.getWidth()) * 0.5f;
            float rightX = (getMeasuredWidth() + nowButton.getWidth()) * 0.5f;

            return event.getX() <= rightX && event.getX() >= leftX;
        } else {
            return false;
        }
    }

    /**
     * Animates from 255 to 0 and sets hidden at once, so later updateTime calls stop changing the
     * clock.
     */
    public final void fadeOut() {
        if (!hidden) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(255, 0);
            animator.addUpdateListener(new NowFadeOutListener(this));
            animator.setDuration(250);
            animator.start();
            hidden = true;
            invalidate();
        }
    }

    /**
     * Restores the date images from calendar, which undoes any date set with setDate while hidden,
     * then animates from 0 to 255.
     */
    public final void fadeIn() {
        if(hidden) {
            dayIndex = (calendar.get(Calendar.DAY_OF_MONTH)) - 1;
            monthIndex = calendar.get(Calendar.MONTH);
            weekdayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(0, 255);
            animator.addUpdateListener(new NowFadeInListener(this));
            animator.setDuration(250);
            animator.start();
            hidden = false;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centres the top bar. For example, a width of 720 with a 640 px bar gives startX 40, and
        // all fixed x offsets are added to it.
        float startX = (getMeasuredWidth() - topBar.getWidth()) * 0.5f;

        canvas.drawBitmap(topBar, startX, 0, null);
        canvas.drawBitmap(monthBitmaps[monthIndex], 6 + startX, 6, null);
        canvas.drawBitmap(dateBitmaps[dayIndex], 44 + startX, 26, null);
        canvas.drawBitmap(dayBitmaps[weekdayIndex], 540 + startX, 0, null);

        float l1Animated = 0, l2Animated = 0;
        // Without an animator, the paints keep their constructor alphas and the marker lines are
        // not offset.
        if (animator != null) {
            int animAmount = (int) animator.getAnimatedValue();
            fadeInPaint.setAlpha(animAmount);
            largeTextPaint.setAlpha(animAmount);
            smallTextPaint.setAlpha(animAmount);

            fadeOutPaint.setAlpha(255 - animAmount);
            // The offsets grow as the value falls. At 255 both are 0, and at 127 they are about
            // 40.2 and 78.8. At 0 the lines are raised 80 and 157 px.
            l1Animated = ((255 - animAmount) * 80.0f) / 255.0f;
            l2Animated = ((255 - animAmount) * 157.0f) / 255.0f;
        }

        // fadeOutPaint makes the now button invisible at value 255 and opaque at 0.
        canvas.drawBitmap(nowButton, (getMeasuredWidth() - nowButton.getWidth()) * 0.5f, 20, fadeOutPaint);
        canvas.drawBitmap(markerLine2, (getMeasuredWidth() - markerLine2.getWidth()) * 0.5f, ((topBar.getHeight() - markerLine2.getHeight()) * 0.5f) - l2Animated + 5, null);
        canvas.drawBitmap(markerLine1, (getMeasuredWidth() - markerLine1.getWidth()) * 0.5f, ((topBar.getHeight() - markerLine2.getHeight()) * 0.5f) - l1Animated + 5, null);
        canvas.drawBitmap(nowLabel, ((getMeasuredWidth() + markerLine2.getWidth()) * 0.5f) + 4, ((topBar.getHeight() - nowLabel.getHeight()) * 0.5f) - 2, fadeInPaint);
        // Calendar.AM_PM is 0 for AM and 1 for PM, which selects the image directly.
        canvas.drawBitmap(ampmBitmaps[calendar.get(Calendar.AM_PM)], 235 + startX, 56, fadeInPaint);
        
        // The colon is drawn only on even seconds, so it blinks as updateTime keeps redrawing.
        if((calendar.get(Calendar.SECOND) % 2) == 0){
            canvas.drawText(":", 234 + startX, 51, smallTextPaint);
        }
        // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12.
        if (calendar.get(Calendar.HOUR) == 0) {
            canvas.drawText("12", 230 + startX, 70, largeTextPaint);
        } else {
            canvas.drawText(String.format("%d", calendar.get(Calendar.HOUR)), 230 + startX, 70, largeTextPaint);
        }
        // Minutes are padded to two digits, so 7 is drawn as 07.
        canvas.drawText(String.format("%02d", calendar.get(Calendar.MINUTE)), 265 + startX, 52, smallTextPaint);
    }
}
