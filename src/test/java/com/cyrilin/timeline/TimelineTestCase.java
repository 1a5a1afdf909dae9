package com.cyrilin.timeline;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyrilin.R;
import com.cyrilin.TimelineActivity;
import com.cyrilin.widget.AlarmReceiver;
import com.cyrilin.widget.TimelineDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/**
 * Runs the app at 720x1280 xhdpi and drives it as a user would: touches in window coordinates
 * through TimelineActivity.dispatchTouchEvent, time through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class TimelineTestCase {
 /**
  * Local time zone, second precision, as event_date is stored.
  */
 static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

 protected ActivityController<TimelineActivity> controller;
 protected TimelineActivity activity;
 protected TimelineView timelineView;
 protected TrackerView trackerView;
 protected AlarmView alarmView;
 protected NowView nowView;
 protected ActionBarView actionBar;
 private long downTime;
 private final Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));

 /**
  * Static state outlives a test. The overdue panel animates for as long as it shows, so frames
  * run only as idle asks.
  */
 @Before public final void reset() {
  AlarmReceiver.nextAlarm = null;
  ShadowChoreographer.setPaused(true);
 }

 protected static Calendar minutesFromNow(int minutes) {
  Calendar calendar = Calendar.getInstance();
  calendar.add(Calendar.MINUTE, minutes);
  // Seconds and milliseconds are zeroed, so 10:02:37.412 plus 5 minutes becomes 10:07:00.000 and
  // the stored text ends in :00.
  calendar.set(Calendar.SECOND, 0);
  calendar.set(Calendar.MILLISECOND, 0);
  return calendar;
 }

 protected static long insert(Calendar when, int color, int icon, String text) {
  ContentValues values = new ContentValues();
  values.put("color", color);
  values.put("icon", icon);
  values.put("event_date", FORMAT.format(when.getTime()));
  values.put("description", text);
  SQLiteDatabase db = new TimelineDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
  long id = db.insert("tracker", null, values);
  db.close();
  return id;
 }

 /** Reads one column of a row as text, or null when the row is gone. */
 protected static String column(long id, String name) {
  SQLiteDatabase db = new TimelineDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
  Cursor c = db.query("tracker", new String[] {name}, "id = ?", new String[] {String.valueOf(id)}, null, null, null);
  // Also null when the stored value is NULL.
  String value = c.moveToNext() ? c.getString(0) : null;
  c.close();
  db.close();
  return value;
 }

 protected static int rowCount() {
  SQLiteDatabase db = new TimelineDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
  Cursor c = db.rawQuery("SELECT COUNT(*) FROM tracker", null);
  // COUNT(*) always returns one row, 0 for an empty table.
  c.moveToNext();
  int count = c.getInt(0);
  c.close();
  db.close();
  return count;
 }

 protected void start() {
  controller = Robolectric.buildActivity(TimelineActivity.class).setup();
  activity = controller.get();
  timelineView = (TimelineView) activity.findViewById(R.id.Markers);
  trackerView = (TrackerView) activity.findViewById(R.id.Trackers);
  alarmView = (AlarmView) activity.findViewById(R.id.Alarms);
  nowView = (NowView) activity.findViewById(R.id.Now);
  actionBar = (ActionBarView) activity.findViewById(R.id.ActionBar);
  idle(500);
 }

 /**
  * Runs the main looper for that long, drawing the window after every 16 ms frame as the screen
  * would, since the host draws nothing by itself.
  */
 protected final void idle(long millis) {
  for (long done = 0; done < millis; done += 16) {
   // Slices are 16 ms except the last, so the total is exactly millis; idle(20) runs 16 then 4.
   shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - done)));
   // Before start() there is no window, so only the looper runs.
   if (activity != null) activity.getWindow().getDecorView().draw(canvas);
  }
 }

 protected final void touch(int action, float x, float y) {
  // Later moves and the release reuse this down time, so the view sees them as one gesture.
  if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
  MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
  activity.dispatchTouchEvent(event);
  event.recycle();
 }

 protected final void tap(float x, float y) {
  touch(MotionEvent.ACTION_DOWN, x, y);
  idle(20);
  touch(MotionEvent.ACTION_UP, x, y);
  idle(20);
 }

 /** Taps the bottom bar's alarms button, which opens or closes the overdue panel. */
 protected final void tapAlarmsButton() {
  // Aims 32 px past the button's offset from the center, 40 px above the timeline's bottom.
  tap(TimelineView.centerX + ActionBarView.ALARM_BUTTON_X + 32, windowY(TimelineView.viewHeight - 40));
  idle(500);
 }

 /** Presses at the start, moves in even steps 16 ms apart, and releases at the end unless told not to. */
 protected final void drag(float x0, float y0, float x1, float y1, int steps, boolean release) {
  touch(MotionEvent.ACTION_DOWN, x0, y0);
  for (int i = 1; i <= steps; i++) {
   idle(16);
   // Step i lands i/steps of the way, so the last move is exactly at the end point; with zero
   // steps no move is sent.
   touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
  }
  // Without a release the finger stays down, so a test can check the view mid-drag.
  if (release) {
   touch(MotionEvent.ACTION_UP, x1, y1);
  }
 }

 /** The words a view draws, in order, separated by spaces. */
 protected static String drawnText(View view) {
  // A fresh canvas, so its text history holds only this view's draws and not what idle has drawn
  // into the shared one.
  Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
  view.draw(canvas);
  StringBuilder words = new StringBuilder();
  for (int t = 0; t < shadowOf(canvas).getTextHistoryCount(); t++) {
   words.append(t == 0 ? "" : " ").append(shadowOf(canvas).getDrawnTextEvent(t).text);
  }
  return words.toString();
 }

 /** Window y of a view-local timeline y. */
 protected static float windowY(float y) {
  return TimelineView.screenTop + y;
 }
}
