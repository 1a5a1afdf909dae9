/*
 * Exercises creating, editing and moving reminders on the timeline. A press on the centre line
 * dragged 220 px right snaps onto a handle and selects a marker; releasing there opens the tracker
 * dialog fragment tagged "NEW", while moving along the handle first shifts the reminder's time
 * instead. Marker positions are computed from TimelineView's static scale and offset fields so a
 * press lands exactly on a stored reminder. Outcomes are read from trackerView's selection and
 * events, the dialog's views, the tracker table and the shadow AlarmManager.
 */
package com.cyrilin.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cyrilin.R;
import com.cyrilin.timeline.alarm.TrackerMarker;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

/** Adding, editing and moving reminders through the timeline and the real dialog. */
public class ReminderJobsTest extends TimelineTestCase {
 /** Window y at which the marker of a reminder at that time sits. */
 private static float markerY(Calendar when) {
  // 64 px plus the time from now turned into pixels, tickHeight pixels per interval of
  // intervalMinutes times pixelScale minutes; at the 32 px per quarter hour moveAlong relies on, a
  // reminder 300 minutes ahead sits 64 + 640 = 704 px down.
  float position = 64f + (when.getTimeInMillis() - System.currentTimeMillis()) * TimelineView.tickHeight
          / (TimelineView.intervalMinutes * TimelineView.pixelScale * 60 * 1000);
  // Then shifted by 98 px, the header offset and the scroll offset before windowY.
  return windowY(98 + TimelineView.headerOffset + TimelineView.scrollOffset + position);
 }

 /** Presses the centre line at y and moves onto the right handle, without releasing. */
 private void pressAndSnap(float y) {
  // Six steps and no release keep the pointer down, so the caller can move along the handle or
  // release.
  drag(TimelineView.centerX, y, TimelineView.centerX + 220, y, 6, false);
 }

 /** A time on the hour about five hours ahead, where moves of a few hours stay on the screen. */
 private static Calendar onTheHourAhead() {
  // Seconds are already zero; zeroing the minutes too keeps every quarter-hour move on an exact
  // time.
  Calendar when = minutesFromNow(300);
  when.set(Calendar.MINUTE, 0);
  return when;
 }

 /** Starts the app and presses the marker of the reminder at that time onto its handle. */
 private float startAndPress(Calendar when) {
  start();
  float y = markerY(when);
  pressAndSnap(y);
  return y;
 }

 /**
  * Moves down the handle from y in 32 px steps, a quarter of an hour each, offset by 16 px so that
  * no step lands on the 64 px at which the arrow shows or on half an interval.
  */
 private float moveAlong(float y, int steps) {
  // Each step idles one frame before moving; eight steps make 8 × 15 = 120 minutes, as the move
  // test expects.
  for (int i = 1; i <= steps; i++) {
   idle(16);
   touch(MotionEvent.ACTION_MOVE, TimelineView.centerX + 220, y + 16 + i * 32);
  }
  return y + 16 + steps * 32;
 }

 private AlertDialog dialog() {
  idle(100);
  // Null when no dialog fragment was added, which tests use to check that nothing opened.
  DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NEW");
  return fragment == null ? null : (AlertDialog) fragment.getDialog();
 }

 /** Starts the app, presses the centre line at y 600 onto a handle and releases: the new reminder's dialog. */
 private AlertDialog openNewDialog() {
  start();
  pressAndSnap(windowY(600));
  // Releasing on the handle at the same y, without moving along it, opens the dialog.
  touch(MotionEvent.ACTION_UP, TimelineView.centerX + 220, windowY(600));
  return dialog();
 }

 private void fill(AlertDialog dialog, int colorId, int iconId, String text) {
  ((RadioGroup) dialog.findViewById(R.id.tracker_radio_color)).check(colorId);
  ((RadioGroup) dialog.findViewById(R.id.tracker_radio_icon)).check(iconId);
  ((EditText) dialog.findViewById(R.id.tracker_dialog_edit_text)).setText(text);
 }

 @Test public void addsAReminderThroughTheDialog() {
  start();
  pressAndSnap(windowY(600));
  TrackerMarker selected = trackerView.selectedEvent;
  assertNotNull(selected);
  Calendar when = (Calendar) selected.calendar.clone();
  // A new reminder is snapped to a half-hour mark.
  assertEquals(0, when.get(Calendar.MINUTE) % 30);
  touch(MotionEvent.ACTION_UP, TimelineView.centerX + 220, windowY(600));
  AlertDialog dialog = dialog();
  assertNotNull(dialog);
  // The padded text must be stored trimmed; orange is stored as colour 2 and the reminder icon as
  // 3.
  fill(dialog, R.id.trb_orange, R.id.trb_reminder, " Call the bank ");
  dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  idle(1000);

  assertEquals(1, rowCount());
  TrackerMarker saved = (TrackerMarker) trackerView.events.get(0);
  assertEquals("2", column(saved.id, "color"));
  assertEquals("3", column(saved.id, "icon"));
  assertEquals("Call the bank", column(saved.id, "description"));
  assertEquals(FORMAT.format(when.getTime()), column(saved.id, "event_date"));
  assertEquals(2, saved.colorIndex);
  // Saving must also arm an alarm for the new reminder.
  assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
 }

 @Test public void cancelAddsNothing() {
  AlertDialog dialog = openNewDialog();
  dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
  idle(500);
  assertEquals(0, rowCount());
  assertNull(trackerView.selectedEvent);
 }

 @Test public void editsAReminderThroughTheDialog() {
  Calendar when = onTheHourAhead();
  long id = insert(when, 0, 0, "old");
  float y = startAndPress(when);
  assertEquals(id, trackerView.selectedEvent.id);
  touch(MotionEvent.ACTION_UP, TimelineView.centerX + 220, y);
  AlertDialog dialog = dialog();
  // Colour 0 shows as the red button.
  assertEquals(R.id.trb_red, ((RadioGroup) dialog.findViewById(R.id.tracker_radio_color)).getCheckedRadioButtonId());
  assertEquals("old", ((EditText) dialog.findViewById(R.id.tracker_dialog_edit_text)).getText().toString());
  dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  // A full back key press leaves the dialog open.
  assertTrue(dialog.isShowing());
  fill(dialog, R.id.trb_blue, R.id.trb_phone, "new");
  dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  idle(500);
  // Blue is stored as 4 and the phone icon as 1, while the date is left alone.
  assertEquals("4", column(id, "color"));
  assertEquals("1", column(id, "icon"));
  assertEquals("new", column(id, "description"));
  assertEquals(FORMAT.format(when.getTime()), column(id, "event_date"));
 }

 @Test public void editsOutlastLeavingTheAppAndComingBack() {
  AlertDialog dialog = openNewDialog();
  fill(dialog, R.id.trb_blue, R.id.trb_phone, "kept");
  // A whole pause-to-resume round; the dialog held from before must still show the filled values.
  controller.pause().stop().restart().start().resume();
  idle(100);
  assertEquals(R.id.trb_blue, ((RadioGroup) dialog.findViewById(R.id.tracker_radio_color)).getCheckedRadioButtonId());
  assertEquals(R.id.trb_phone, ((RadioGroup) dialog.findViewById(R.id.tracker_radio_icon)).getCheckedRadioButtonId());
  assertEquals("kept", ((EditText) dialog.findViewById(R.id.tracker_dialog_edit_text)).getText().toString());
 }

 @Test public void movesAReminderAlongTheHandle() {
  Calendar when = onTheHourAhead();
  long id = insert(when, 0, 0, "move me");
  float y = startAndPress(when);
  touch(MotionEvent.ACTION_UP, TimelineView.centerX + 220, moveAlong(y, 8));
  idle(500);
  // A release after moving saves the new time and opens no dialog.
  assertNull(dialog());
  Calendar moved = (Calendar) when.clone();
  moved.add(Calendar.MINUTE, 120);
  assertEquals(FORMAT.format(moved.getTime()), column(id, "event_date"));
 }

 @Test public void pressesOnAPastTimeOrInTheEdgeBandsSelectNothing() {
  insert(minutesFromNow(-10), 0, 0, "overdue");
  start();
  // Just below the open overdue panel the timeline still shows the last minutes.
  touch(MotionEvent.ACTION_DOWN, TimelineView.centerX, windowY(98 + TimelineView.headerOffset + 40));
  assertNull(trackerView.selectedEvent);
  touch(MotionEvent.ACTION_UP, TimelineView.centerX, windowY(98 + TimelineView.headerOffset + 40));
  tapAlarmsButton();
  // Once the panel is closed, a press in the bottom band 110 px above the window's foot selects
  // nothing either.
  touch(MotionEvent.ACTION_DOWN, TimelineView.centerX, windowY(TimelineView.viewHeight - 110));
  assertNull(trackerView.selectedEvent);
 }

 @Test public void releasingBeforeAHandleSavesNothing() {
  start();
  // 100 px right stops short of the handle, so nothing is selected or saved.
  drag(TimelineView.centerX, windowY(600), TimelineView.centerX + 100, windowY(600), 4, true);
  idle(500);
  assertNull(dialog());
  assertNull(trackerView.selectedEvent);
  assertEquals(0, rowCount());
 }

 @Test public void aNewReminderAtTheTimeOfAnotherIsDiscarded() {
  AlertDialog dialog = openNewDialog();
  // A row at the selected time, loaded before saving, makes the new reminder collide and be
  // dropped.
  insert(trackerView.selectedEvent.calendar, 0, 0, "first");
  trackerView.loadEvents();
  fill(dialog, R.id.trb_green, R.id.trb_task, "second");
  dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  idle(500);
  assertEquals(1, rowCount());
  assertNull(trackerView.selectedEvent);
 }

 @Test public void aMoveStopsBeforeAnotherReminder() {
  Calendar when = onTheHourAhead();
  long id = insert(when, 0, 0, "move me");
  Calendar next = (Calendar) when.clone();
  next.add(Calendar.MINUTE, 60);
  insert(next, 1, 1, "in the way");
  float y = startAndPress(when);
  // Four steps would reach the next reminder an hour on; the move is expected to stop one
  // half-hour step short.
  touch(MotionEvent.ACTION_UP, TimelineView.centerX + 220, moveAlong(y, 4));
  idle(500);
  Calendar stop = (Calendar) when.clone();
  stop.add(Calendar.MINUTE, 30);
  assertEquals(FORMAT.format(stop.getTime()), column(id, "event_date"));
 }

 @Test public void draggingNearTheBottomEdgeScrollsTheTimeline() {
  Calendar when = onTheHourAhead();
  long id = insert(when, 0, 0, "move me");
  float y = startAndPress(when);
  moveAlong(y, 3);
  // Holding near the bottom edge starts the timeline scrolling into the future.
  touch(MotionEvent.ACTION_MOVE, TimelineView.centerX + 220, windowY(TimelineView.viewHeight - 110));
  int offset = TimelineView.scrollOffset;
  assertTrue(offset < 0);
  // The scroll reposts itself at once, which idling would run forever: step it a frame at a time.
  for (int task = 0; task < 20; task++) {
   ShadowSystemClock.advanceBy(Duration.ofMillis(16));
   shadowOf(Looper.getMainLooper()).runOneTask();
  }
  assertTrue(TimelineView.scrollOffset < offset);
  touch(MotionEvent.ACTION_UP, TimelineView.centerX + 220, windowY(TimelineView.viewHeight - 110));
  idle(500);
  // FORMAT is fixed width and year first, so a later time also sorts later as text.
  assertTrue(column(id, "event_date").compareTo(FORMAT.format(when.getTime())) > 0);
 }
}
