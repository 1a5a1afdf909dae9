/*
 * Starts TimelineActivity with one reminder 90 minutes ahead and one 90 minutes past, then checks
 * the layout's views are found and that the 720x1280 window gives TimelineView a centre x of 360
 * and a height of 1280. The future row must be the tracker timeline's only marker, and the past
 * row the only page of the overdue panel, shown and active.
 */
package com.cyrilin.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyrilin.timeline.alarm.AlarmMarker;
import com.cyrilin.timeline.alarm.TrackerMarker;

import org.junit.Test;

/** The app starts from its layout, ticks, and sorts the reminders it finds. */
public class StartTest extends TimelineTestCase {
 @Test public void startsWithFutureRemindersOnTheTimelineAndOverdueOnesInThePanel() {
  long future = insert(minutesFromNow(90), 1, 2, "future");
  long past = insert(minutesFromNow(-90), 3, 4, "past");
  start();
  idle(3000);

  assertNotNull(timelineView);
  assertNotNull(nowView);
  assertNotNull(actionBar);
  assertEquals(360, TimelineView.centerX);
  assertEquals(1280, TimelineView.viewHeight);
  assertEquals(1, trackerView.events.size());
  assertEquals(future, ((TrackerMarker) trackerView.events.get(0)).id);
  assertEquals(1, alarmView.events.size());
  assertEquals(past, ((AlarmMarker) alarmView.events.get(0)).id);
  assertTrue(alarmView.visible && alarmView.active);
 }
}
