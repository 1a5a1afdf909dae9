/*
 * Checks, through Robolectric's shadow alarm and notification managers, that reminder rows written
 * straight into the tracker table lead to one RTC_WAKEUP alarm for the earliest future row. Firing
 * that alarm is expected to post a notification keyed by the row id and arm the next row, and the
 * notification's content intent to open TimelineActivity on that reminder. Rows are inserted or
 * moved with the base class helpers before the activity starts or before an alarm fires, because
 * the receiver is expected to judge the row by its stored time at fire time. Time passes only
 * through idle, so each fire is followed by a short idle.
 */
package com.cyrilin.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrilin.R;
import com.cyrilin.TimelineActivity;
import com.cyrilin.timeline.alarm.AlarmMarker;
import com.cyrilin.widget.AlarmReceiver;
import com.cyrilin.widget.TimelineDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

/** Arming the next alarm, its notification, and opening the app on it. */
public class AlarmJobsTest extends TimelineTestCase {
 /**
  * The application context, through which broadcasts are sent, system services looked up and the
  * database opened.
  */
 private final Context context = RuntimeEnvironment.getApplication();

 /**
  * The shadow records scheduled alarms instead of waking anything, so their type, trigger time and
  * pending intent can be read back.
  */
 private ShadowAlarmManager alarms() {
  return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
 }

 private ShadowNotificationManager notifications() {
  return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
 }

 /**
  * Reads the "id" extra of the intent the alarm would send; -1 stands for an intent that carries
  * no id.
  */
 private static long armedId(ShadowAlarmManager.ScheduledAlarm alarm) {
  return shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", -1);
 }

 /** Moves a row to another time, as the clock passing it or an edit elsewhere would. */
 private void setDate(long id, Calendar when) {
  // Writes event_date in FORMAT, the same second-resolution text insert uses, and closes its own
  // database handle at once.
  ContentValues values = new ContentValues();
  values.put("event_date", FORMAT.format(when.getTime()));
  SQLiteDatabase db = new TimelineDatabase(context).getWritableDatabase();
  db.update("tracker", values, "id = ?", new String[] {String.valueOf(id)});
  db.close();
 }

 /** Fires an alarm for that row as AlarmManager would, through the manifest's receiver. */
 private void fire(long id) {
  // An explicit intent with the same "id" extra armedId reads, so it reaches AlarmReceiver exactly
  // as an armed alarm would; the idle lets the broadcast run on the main looper.
  context.sendBroadcast(new Intent(context, AlarmReceiver.class).putExtra("id", id));
  idle(100);
 }

 @Test public void armsTheNextReminderAndNotifiesWhenItFires() throws Exception {
  Calendar first = Calendar.getInstance(); // to the second, so the countdown stays "1 hr 29 mins"
  first.add(Calendar.MINUTE, 90);
  // FORMAT stores no milliseconds, so zeroing them makes first's millis equal to the time read
  // back from the row, and triggerAtTime can be compared exactly.
  first.set(Calendar.MILLISECOND, 0);
  long id = insert(first, 0, 1, "Call home");
  // The second future row, expected to be armed once the first has fired.
  long later = insert(minutesFromNow(120), 0, 0, "later");
  start();
  ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
  assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
  assertEquals(first.getTimeInMillis(), alarm.triggerAtTime);
  assertEquals(id, armedId(alarm));
  // Some time passes between insert and drawing, so a little under 90 minutes remain and the
  // countdown reads 1 hr 29 mins.
  assertTrue(drawnText(actionBar).startsWith("1 hr 29 mins"));

  // Putting the row a minute into the past makes it due; a row still in the future posts nothing
  // when its alarm fires, as the not-yet-due test shows.
  setDate(id, minutesFromNow(-1));
  alarm.operation.send();
  idle(100);
  // The notification id is the row id cast to int.
  Notification notification = notifications().getNotification((int) id);
  assertEquals("TheTimeline", notification.extras.getString(Notification.EXTRA_TITLE));
  assertEquals("Call home", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  // With the first row past, later is the only future row left, so the rearmed alarm must carry
  // its id.
  assertEquals(later, armedId(alarms().getNextScheduledAlarm()));
 }

 @Test public void notificationOpensTheAppOnItsReminder() throws Exception {
  long older = insert(minutesFromNow(-60), 0, 0, "older");
  long newer = insert(minutesFromNow(-10), 1, 1, "newer");
  fire(older);
  notifications().getNotification((int) older).contentIntent.send();
  Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  assertEquals(TimelineActivity.class.getName(), started.getComponent().getClassName());

  // Building a fresh activity from the started intent replays the launch the notification asked
  // for; start() is not used, so alarmView is taken from this activity.
  ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class, started).setup();
  alarmView = (AlarmView) controller.get().findViewById(R.id.Alarms);
  // Index 1 for older and, below, index 0 for newer show the panel holds its overdue rows newest
  // first.
  assertEquals(1, alarmView.currentIndex);

  fire(newer);
  notifications().getNotification((int) newer).contentIntent.send();
  // newIntent hands the second notification's intent to the running activity, which must switch
  // the panel to newer and keep it active.
  controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  assertEquals(0, alarmView.currentIndex);
  assertTrue(alarmView.active);
 }
 /**
  * Rows are inserted out of time order and one is past, so a single armed alarm at earliest shows
  * the choice is by time, not by insert order.
  */
 @Test public void onlyTheEarliestFutureReminderIsArmed() {
  insert(minutesFromNow(300), 0, 0, "last");
  insert(minutesFromNow(-30), 0, 0, "past");
  Calendar earliest = minutesFromNow(90);
  insert(earliest, 0, 0, "earliest");
  insert(minutesFromNow(200), 0, 0, "middle");
  AlarmReceiver.scheduleNextAlarm(context);
  assertEquals(1, alarms().getScheduledAlarms().size());
  assertEquals(earliest.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
 }

 /**
  * reset() clears the static nextAlarm before each test, so null here means nothing was armed in
  * this test.
  */
 @Test public void aPastReminderIsNeverArmed() {
  insert(minutesFromNow(-30), 0, 0, "past");
  AlarmReceiver.scheduleNextAlarm(context);
  assertNull(alarms().getNextScheduledAlarm());
  assertNull(AlarmReceiver.nextAlarm);
 }

 /**
  * The fired row is still an hour ahead, so no notification is posted, yet being the only future
  * row it is armed itself.
  */
 @Test public void anAlarmForAReminderNotYetDuePostsNothingButArmsTheNext() {
  long id = insert(minutesFromNow(60), 0, 0, "moved later");
  fire(id);
  assertTrue(notifications().getAllNotifications().isEmpty());
  assertEquals(id, armedId(alarms().getNextScheduledAlarm()));
 }

 /**
  * Native graphics give decoded bitmaps real pixels, so sameAs compares the pictures.
  */
 @GraphicsMode(GraphicsMode.Mode.NATIVE)
 @Test public void eachIconIndexHasItsOwnLargeIcon() {
  // Icon indices 0 to 4 in order, then the launcher icon for the row stored with icon -1.
  int[] icons = {R.drawable.icon_task, R.drawable.icon_phone, R.drawable.icon_location,
          R.drawable.icon_reminder, R.drawable.icon_time, R.drawable.ic_launcher};
  for (int index = 0; index < icons.length; index++) {
   // The sixth row stores -1, which is expected to fall back to the launcher icon.
   long id = insert(minutesFromNow(-10), 0, index < 5 ? index : -1, "icon " + index);
   fire(id);
   Bitmap large = notifications().getNotification((int) id).getLargeIcon().getBitmap();
   assertTrue("icon index " + index, large.sameAs(BitmapFactory.decodeResource(context.getResources(), icons[index])));
   // Each large icon must also differ from every earlier one, so no two indices share a picture.
   for (int other = 0; other < index; other++) {
    assertFalse(large.sameAs(BitmapFactory.decodeResource(context.getResources(), icons[other])));
   }
  }
 }
}
