/*
 * Draws the bottom action bar: the bar bitmap, an alarms button and a scale button placed at fixed
 * offsets from the horizontal centre, the time until the next alarm when one is set, and the now
 * button. The button row's y is fixed in onLayout from the measured height and the bar bitmap, so
 * onDraw depends on layout having run. show and hide flip the public shown flag and start a 250 ms
 * animator, cancelling any earlier one so two never run together.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyrilin.R;
import com.cyrilin.widget.AlarmReceiver;

public class ActionBarView extends View {

 /**
  * Decoded once in the constructor; onLayout and onDraw use them without null checks.
  */
 private Bitmap bottomBar;
 private Bitmap alarmsButton;
 private Bitmap nowButton;
 private Bitmap scale30Button;
 private Bitmap scale5Button;
 private Bitmap nextLabel;

 // Text painters
 private Paint largeTextPaint;
 private Paint smallTextPaint;

 // Constants for button placement
 public static final int ALARM_BUTTON_X = -330;
 /**
  * These x offsets from the centre are also the left edges of the 64 px wide tap areas that
  * TimelineActivity tests, so moving a button means changing both.
  */
 public static final int SCALE_BUTTON_X = 266;

 // State of the bottom action bar
 private float buttonY;

 // Animation of the "now" button
 float nowOffset;
 /**
  * Holds the running show or hide animator so the next call can cancel it.
  */
 private ValueAnimator animator;

 // Whether the bottom actionbar is shown
 public boolean shown;

 public ActionBarView(Context context, AttributeSet attrs) {
  super(context, attrs);

  // Loads the bitmaps into memory
  BitmapFactory.Options options = new BitmapFactory.Options();
  // Bitmaps are decoded at their pixel size, matching the fixed pixel offsets used in drawing and
  // hit testing.
  options.inScaled = false; // do not scale
  bottomBar = BitmapFactory.decodeResource(getResources(),
                                           R.drawable.bottom_action_bar,
                                           options);
  alarmsButton = BitmapFactory.decodeResource(getResources(),
                                              R.drawable.button_alarms,
                                              options);
  nowButton = BitmapFactory.decodeResource(getResources(),
                                           R.drawable.button_bottom_now,
                                           options);
  scale5Button = BitmapFactory.decodeResource(getResources(),
                                              R.drawable.button_scale_5,
                                              options);
  scale30Button = BitmapFactory.decodeResource(getResources(),
                                               R.drawable.button_scale_30,
                                               options);
  nextLabel = BitmapFactory.decodeResource(getResources(),
                                           R.drawable.next_label,
                                           options);

  // Set up text styles
  largeTextPaint = new Paint();
  largeTextPaint.setTextAlign(Paint.Align.CENTER);
  largeTextPaint.setColor(0xFF26B6E7);
  largeTextPaint.setStyle(Paint.Style.FILL);
  largeTextPaint.setTextSize(24f);
  smallTextPaint = new Paint();
  smallTextPaint.setTextAlign(Paint.Align.CENTER);
  smallTextPaint.setColor(0xFF26B6E7);
  smallTextPaint.setStyle(Paint.Style.FILL);
  smallTextPaint.setTextSize(20f);

  // Set initial visibility
  shown = true;

  // Set up "now" button animation
  nowOffset = 100;
 }

 /**
  * Does nothing when already shown, so repeated calls do not restart the animation.
  */
 public final void show() {
  if (!shown) {
   // Cancels a still-running hide so only one animator updates the view.
   if (animator != null) animator.cancel();
   animator = ValueAnimator.ofFloat(0, 100);
   animator.addUpdateListener(new ActionBarAnimationListener(this));
   animator.setDuration(250);
   animator.start();
   this.shown = true;
   this.invalidate();
  }
 }

 /**
  * Mirrors show with the range reversed, from 100 to 0.
  */
 public final void hide() {
  if (shown) {
   if (animator != null) animator.cancel();
   animator = ValueAnimator.ofFloat(100, 0);
   animator.addUpdateListener(new ActionBarUpdateListener(this));
   animator.setDuration(250);
   animator.start();
   this.shown = false;
   this.invalidate();
  }
 }

 @Override protected void onDraw(Canvas canvas) {
  super.onDraw(canvas);

  // Draw the bottom action bar itself
  canvas.drawBitmap(bottomBar, ((getMeasuredWidth() -
                                bottomBar.getWidth()) * 0.5f),
                    (getMeasuredHeight() - bottomBar.getHeight()),
                    null);

  // Draw the alarms button
  canvas.drawBitmap(alarmsButton, getMeasuredWidth() * 0.5f + ALARM_BUTTON_X,
                    buttonY, null);

  // Draw scale button
  canvas.drawBitmap(TimelineView.intervalMinutes == 5 ? scale5Button :
                    scale30Button, getMeasuredWidth() * 0.5f + SCALE_BUTTON_X,
                    buttonY, null);

  // nextAlarm is read from AlarmReceiver on each draw; when it is null only the now button is
  // drawn over the buttons.
  if (AlarmReceiver.nextAlarm != null) {
   // Get the time interval between now and the next alarm
   float t = AlarmReceiver.nextAlarm.getTimeInMillis() -
             System.currentTimeMillis();
   String unit = null;
   String extraUnit = null;
   String label = "";
   int extra = 0;
   // More than a day shows days with leftover hours, e.g. 90,000,000 ms gives 1 day and 1 hr;
   // exactly 86,400,000 is not more than a day and shows 24 hrs with 0 mins.
   if (t > 86400000) {
    // More than a day
    int days = (int) Math.floor(t / 86400000);
    unit = "day";
    if (days != 1) unit += "s";
    // Counts of 0 also get the plural form, e.g. 0 mins.
    extra = (int) Math.floor(t % 86400000 / 3600000);
    extraUnit = "hr";
    if (extra != 1) extraUnit += "s";
    t = days;
   } else if (t > 3600000) {
    // A few hours
    int hrs = (int) Math.floor(t / 3600000);
    unit = "hr";
    if (hrs != 1) unit += "s";
    extra = (int) Math.floor(t % 3600000 / 60000);
    extraUnit = "min";
    if (extra != 1) extraUnit += "s";
    t = hrs;
   } else {
    // Just minutes
    t = Math.round(t / 60000);
    // Under an hour the minutes are rounded rather than floored, so 90,000 ms shows 2 mins and no
    // second line is drawn.
    unit = "min";
    if (t != 1) unit += "s";
   }

   // The main count and unit go 42 px below the button row, and the remainder 66 px below in the
   // smaller paint.
   label += (int) t + " " + unit;
   canvas.drawText(label, getMeasuredWidth() * 0.5f, buttonY + 42,
                   largeTextPaint);
   // extraUnit is set only in the day and hour branches.
   if (extraUnit != null) {
    label = extra + " " + extraUnit;
    canvas.drawText(label, getMeasuredWidth() * 0.5f, buttonY + 66,
                    smallTextPaint);
   }

   // Draw label over button
   canvas.drawBitmap(nextLabel, getMeasuredWidth() * 0.5f - 32, buttonY, null);
  }

  // Draw the "now" button
  canvas.drawBitmap(nowButton, getMeasuredWidth() * 0.5f - 90,
                    buttonY - 11 + nowOffset, null);
 }

 /**
  * Runs after measuring, so the height is known; the button row sits 19 px below the top of the
  * bar bitmap, which is drawn flush with the bottom.
  */
 @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
  // Need to wait until dimensions are known to decide y
  buttonY = getMeasuredHeight() - bottomBar.getHeight() + 19;
 }
}
