/*
 * Drives the overdue panel (AlarmView) through touches and looper time. Overdue rows are inserted
 * in the past, start() brings them into the panel, and the tests page with horizontal swipes, drag
 * the ring left to snooze or right to finish, and open or close the panel with header taps,
 * vertical pulls and the bar's alarms button. Outcomes are read from the panel's events and
 * currentIndex, the drawn title, the page-dot drawables, TimelineView's static headerOffset and
 * the tracker table's columns. All touch positions are view-local timeline y values turned into
 * window y by windowY.
 */
package com.cyrilin.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrilin.R;
import com.cyrilin.TimelineActivity;
import com.cyrilin.timeline.alarm.AlarmMarker;
import com.cyrilin.timeline.alarm.TimeAgoView;
import com.cyrilin.timeline.alarm.TrackerMarker;
import com.cyrilin.widget.AlarmReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Paging through, snoozing or finishing, and opening and closing the overdue panel. */
public class OverdueJobsTest extends TimelineTestCase {
 /**
  * The absolute form the title is expected to show for a short while after the header is tapped.
  */
 private static final SimpleDateFormat FORMAT_TITLE = new SimpleDateFormat("MMM dd h:mm a");

 private static Context context() {
  return RuntimeEnvironment.getApplication();
 }

 private static ShadowNotificationManager notifications() {
  return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
 }

 /**
  * The marker on the page now shown; the panel's events are AlarmMarkers.
  */
 private AlarmMarker current() {
  return (AlarmMarker) alarmView.events.get(alarmView.currentIndex);
 }

 /** What the title shows now. */
 private String title() {
  // The title is the first TimeAgoView child; null means the panel has none.
  for (int i = 0; i < alarmView.getChildCount(); i++) {
   if (alarmView.getChildAt(i) instanceof TimeAgoView) return drawnText(alarmView.getChildAt(i));
  }
  return null;
 }

 /** Page dots in order, true for the selected one. */
 private List<Boolean> dots() {
  List<Boolean> dots = new ArrayList<Boolean>();
  for (int i = 0; i < alarmView.getChildCount(); i++) {
   View child = alarmView.getChildAt(i);
   if (child instanceof ImageView) {
    // Dots are told apart from other ImageViews by the drawable resource they were created from.
    int id = shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId();
    if (id == R.drawable.alarm_pages || id == R.drawable.alarm_pages_selected) {
     dots.add(id == R.drawable.alarm_pages_selected);
    }
   }
  }
  return dots;
 }

 /** Drags the text sideways past the 200 px that turn a page. */
 private void swipe(float dx) {
  // A 300 px swipe in 10 steps at view-local y 120 passes the 200 px; the idle lets the page
  // change settle.
  drag(TimelineView.centerX, windowY(120), TimelineView.centerX + dx, windowY(120), 10, true);
  idle(300);
 }

 private float ringY() {
  // The ring sits 140 px below the current text, so its y follows each reminder's text height:
  // text 60 px tall puts it at windowY(298).
  return windowY(98 + current().textLayout.getHeight() + 140);
 }

 /** Presses the ring, drags it to that x and releases. */
 private void dragRingTo(float x) {
  // The release point decides the outcome: 220 px left snoozes, 220 px right finishes, 120 px left
  // reaches neither target.
  drag(TimelineView.centerX, ringY(), x, ringY(), 8, true);
  idle(500);
 }

 /** Drags the timeline vertically by dy away from the header and the centre line. */
 private void pull(float fromY, float dy) {
  drag(TimelineView.centerX + 200, windowY(fromY), TimelineView.centerX + 200, windowY(fromY + dy), 10, true);
  // The idle covers the panel opening or closing.
  idle(500);
 }

 @Test public void pagesThroughOverdueReminders() {
  Calendar newest = Calendar.getInstance(); // to the second, so the title stays "10 mins ago"
  newest.add(Calendar.MINUTE, -10);
  insert(newest, 0, 0, "newest");
  insert(minutesFromNow(-180), 1, 1, "middle");
  // Three days back, which the title later shows as "3 days ago".
  insert(minutesFromNow(-3 * 24 * 60), 2, 2, "oldest");
  start();
  idle(2000);
  assertEquals("newest", ((TextView) current().textLayout.findViewById(R.id.alarm_text_view)).getText().toString());
  assertEquals(Arrays.asList(true, false, false), dots());
  assertEquals("10 mins ago", title());

  // A tap on the header right of the centre switches the title to the absolute time for a little
  // over two seconds.
  tap(TimelineView.centerX + 120, windowY(40));
  assertEquals(FORMAT_TITLE.format(current().calendar.getTime()), title());
  idle(2100);
  assertEquals("10 mins ago", title());

  swipe(-300);
  assertEquals(1, alarmView.currentIndex);
  assertEquals(Arrays.asList(false, true, false), dots());
  swipe(-300);
  // At the last page a further left swipe leaves the index at 2; paging does not wrap.
  swipe(-300);
  assertEquals(2, alarmView.currentIndex);
  idle(2000);
  assertEquals("3 days ago", title());
  swipe(300);
  assertEquals(1, alarmView.currentIndex);
  swipe(300);
  swipe(300);
  assertEquals(0, alarmView.currentIndex);
  assertEquals(Arrays.asList(true, false, false), dots());
 }

 @Test public void jumpingToAnotherReminderShowsItsTimeAndHeight() {
  insert(minutesFromNow(-10), 0, 0, "newest");
  long older = insert(minutesFromNow(-3 * 24 * 60), 1, 1, "an older reminder\non three\nlines");
  start();
  idle(2000);
  // An intent carrying a row id jumps the running panel to that reminder.
  controller.newIntent(new Intent(context(), TimelineActivity.class).putExtra("id", older));
  idle(2000);
  assertEquals(1, alarmView.currentIndex);
  assertEquals("3 days ago", title());
  // The header grows with the three-line text: its height plus 260 px, within half a pixel.
  assertEquals(current().textLayout.getHeight() + 260f, TimelineView.headerOffset, 0.5f);
 }

 @Test public void snoozeMovesTheReminderToTheNextSlotAndDoneFinishesIt() {
  long snoozed = insert(minutesFromNow(-10), 0, 0, "snooze me");
  long done = insert(minutesFromNow(-60), 1, 1, "done");
  start();
  // The notification is posted first so that snoozing can be seen to clear it.
  context().sendBroadcast(new Intent(context(), AlarmReceiver.class).putExtra("id", snoozed));
  idle(100);
  assertNotNull(notifications().getNotification((int) snoozed));

  dragRingTo(TimelineView.centerX - 220);
  Calendar slot = Calendar.getInstance();
  // The next half-hour boundary strictly after now: at 10:17 it adds 13 to reach 10:30, at 10:30
  // it adds 30 to reach 11:00. FORMAT drops milliseconds, so only seconds are zeroed.
  slot.add(Calendar.MINUTE, 30 - slot.get(Calendar.MINUTE) % 30);
  slot.set(Calendar.SECOND, 0);
  assertEquals(FORMAT.format(slot.getTime()), column(snoozed, "event_date"));
  // A snoozed row keeps status 0; finishing sets it to 1.
  assertEquals("0", column(snoozed, "status"));
  assertNull(notifications().getNotification((int) snoozed));
  // The snoozed row leaves the panel and returns to the timeline as its first marker, leaving done
  // as the only page.
  assertEquals(snoozed, ((TrackerMarker) trackerView.events.get(0)).id);
  assertEquals(1, alarmView.events.size());
  assertEquals(done, current().id);

  dragRingTo(TimelineView.centerX + 220);
  assertEquals("1", column(done, "status"));
  assertTrue(alarmView.events.isEmpty());
  assertFalse(alarmView.visible);
  // With no overdue rows left the panel hides and the header goes back to -64.
  assertEquals(-64f, TimelineView.headerOffset, 0f);
 }

 @Test public void snoozeSkipsASlotAlreadyTaken() {
  Calendar slot = Calendar.getInstance();
  slot.add(Calendar.MINUTE, 30 - slot.get(Calendar.MINUTE) % 30);
  slot.set(Calendar.SECOND, 0);
  slot.set(Calendar.MILLISECOND, 0);
  // A row already at the next half-hour boundary.
  insert(slot, 0, 0, "taken");
  long snoozed = insert(minutesFromNow(-10), 0, 0, "snooze me");
  start();
  dragRingTo(TimelineView.centerX - 220);
  slot.add(Calendar.MINUTE, 30);
  // Snoozing skipped the taken slot and landed 30 minutes later.
  assertEquals(FORMAT.format(slot.getTime()), column(snoozed, "event_date"));
 }

 @Test public void releaseOffBothTargetsDoesNothing() {
  long id = insert(minutesFromNow(-10), 0, 0, "stay");
  String date = column(id, "event_date");
  start();
  // 120 px left stops short of both targets, so the row, its date and the open panel stay as they
  // were.
  dragRingTo(TimelineView.centerX - 120);
  assertEquals(date, column(id, "event_date"));
  assertEquals("0", column(id, "status"));
  assertEquals(1, alarmView.events.size());
  assertTrue(alarmView.active);
 }

 @Test public void aReminderThatComesDueMovesFromTheTimelineIntoThePanel() throws Exception {
  start();
  Calendar soon = Calendar.getInstance();
  soon.add(Calendar.SECOND, 2);
  long id = insert(soon, 0, 0, "soon");
  // The scale button reloads the reminders; two taps keep the zoom.
  float scaleX = TimelineView.centerX + ActionBarView.SCALE_BUTTON_X + 32;
  tap(scaleX, windowY(TimelineView.viewHeight - 40));
  tap(scaleX, windowY(TimelineView.viewHeight - 40));
  assertEquals(id, ((TrackerMarker) trackerView.events.get(0)).id);
  assertFalse(alarmView.visible);

  // Waits in real time until 100 ms after the due time, then idles so the next tick moves the row.
  Thread.sleep(soon.getTimeInMillis() - System.currentTimeMillis() + 100);
  idle(500);
  assertTrue(trackerView.events.isEmpty());
  assertEquals(id, current().id);
  assertTrue(alarmView.visible && alarmView.active);
 }

 @Test public void opensAndClosesThePanel() {
  insert(minutesFromNow(-10), 0, 0, "overdue");
  start();
  assertTrue(alarmView.active);
  tapAlarmsButton();
  assertFalse(alarmView.active);
  assertEquals(-64f, TimelineView.headerOffset, 0f);
  tap(TimelineView.centerX, windowY(40));
  idle(500);
  assertTrue(alarmView.active);
  // When open, the header offset equals the panel's own height offset.
  assertEquals(alarmView.getHeightOffset(), TimelineView.headerOffset, 0f);
  // Pulling up from y 800 closes the panel; pulling down from y 300 reopens it.
  pull(800, -300);
  assertFalse(alarmView.active);
  pull(300, 300);
  assertTrue(alarmView.active);
  tapAlarmsButton();
  assertFalse(alarmView.active);
  tapAlarmsButton();
  assertTrue(alarmView.active);
 }

 @Test public void withNothingOverdueTheHeaderBouncesBack() {
  start();
  tap(TimelineView.centerX, windowY(40));
  // With nothing overdue a header tap only shows this toast, and the timeline stays busy while the
  // header bounces back within 500 ms.
  assertEquals("No events to display", ShadowToast.getTextOfLatestToast());
  assertTrue(timelineView.isBusy());
  idle(500);
  assertFalse(timelineView.isBusy());
  assertEquals(-64f, TimelineView.headerOffset, 0f);
  // Pulling down opens nothing either and leaves the header at -64.
  pull(300, 300);
  assertFalse(alarmView.active);
  assertEquals(-64f, TimelineView.headerOffset, 0f);
 }
}
