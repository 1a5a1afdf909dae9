/*
 * Drives the timeline by touches and keys and reads TimelineView's static scrollOffset, where 0 is
 * now and negative values lie in the future. Returns to now come from the back key, the bottom
 * bar's now button and the header, each animating while isBusy is true; the scale button switches
 * the tick interval and rescales the offset. Most scrolls are made slowly so no fling follows the
 * release.
 */
package com.cyrilin.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;

/** Scrolling, flinging, the returns to now and the zoom, through TimelineActivity. */
public class TimelineJobsTest extends TimelineTestCase {
 /**
  * 200 px right of the centre line, away from the handles where a press selects reminders.
  */
 private float sideX() {
  return TimelineView.centerX + 200;
 }

 /** Drags up by the distance and holds still before releasing, so no fling follows. */
 private void scrollUpSlowly(float distance) {
  // The closing move at the same spot after 200 ms of stillness leaves no velocity, so the release
  // starts no fling.
  drag(sideX(), windowY(900), sideX(), windowY(900 - distance), 10, false);
  idle(200);
  touch(MotionEvent.ACTION_MOVE, sideX(), windowY(900 - distance));
  touch(MotionEvent.ACTION_UP, sideX(), windowY(900 - distance));
 }

 @Test public void dragUpScrollsIntoTheFutureAndAFlingCarriesOn() {
  start();
  drag(sideX(), windowY(1000), sideX(), windowY(400), 6, false);
  assertTrue(TimelineView.scrollOffset < -128);
  // The bottom bar hides once the timeline is scrolled past -128.
  assertFalse(actionBar.shown);
  touch(MotionEvent.ACTION_UP, sideX(), windowY(400));
  // A fast release keeps scrolling, so the offset goes on falling after it.
  int released = TimelineView.scrollOffset;
  idle(300);
  assertTrue(TimelineView.scrollOffset < released);
 }

 @Test public void backKeyReturnsToNowAndTouchesWorkAgain() {
  start();
  scrollUpSlowly(500);
  assertTrue(TimelineView.scrollOffset < -128);
  // While scrolled away, back is consumed and starts the return to now.
  assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
  assertTrue(timelineView.isBusy());
  idle(1000);
  assertEquals(0, TimelineView.scrollOffset);
  assertFalse(timelineView.isBusy());
  scrollUpSlowly(300);
  assertTrue(TimelineView.scrollOffset < -128);
 }

 @Test public void nowButtonsReturnToNow() {
  start();
  scrollUpSlowly(500);
  idle(500);
  tap(TimelineView.centerX, windowY(TimelineView.viewHeight - 40));
  idle(1000);
  assertEquals(0, TimelineView.scrollOffset);
  assertFalse(timelineView.isBusy());

  scrollUpSlowly(500);
  idle(500);
  tap(TimelineView.centerX, windowY(40));
  idle(1000);
  assertEquals(0, TimelineView.scrollOffset);
  assertFalse(timelineView.isBusy());
 }

 @Test public void backAtNowIsLeftToTheSystem() {
  start();
  activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  assertTrue(activity.isFinishing());
 }

 @Test public void scaleButtonSwitchesBetweenThirtyAndFiveMinuteTicks() {
  start();
  scrollUpSlowly(300);
  int offset = TimelineView.scrollOffset;
  float scaleX = TimelineView.centerX + ActionBarView.SCALE_BUTTON_X + 32;
  tap(scaleX, windowY(TimelineView.viewHeight - 40));
  assertEquals(5, TimelineView.intervalMinutes);
  // Going from 30- to 5-minute ticks multiplies the offset by 30 / 5 = 6: -200 becomes -1200, and
  // the second tap restores it exactly.
  assertEquals(offset * 6, TimelineView.scrollOffset);
  tap(scaleX, windowY(TimelineView.viewHeight - 40));
  assertEquals(30, TimelineView.intervalMinutes);
  assertEquals(offset, TimelineView.scrollOffset);
 }
 /** A fling back toward the past ends at now, and never passes it. */
 @Test public void aFlingTowardThePastStopsAtNow() {
  start();
  scrollUpSlowly(400);
  drag(sideX(), windowY(500), sideX(), windowY(700), 3, true);
  assertTrue(TimelineView.scrollOffset < 0);
  // Every 16 ms frame is checked, so the fling may never pass 0 on its way back.
  for (int frame = 0; frame < 100; frame++) {
   idle(16);
   assertTrue(TimelineView.scrollOffset <= 0);
  }
  assertEquals(0, TimelineView.scrollOffset);
  assertTrue(actionBar.shown);
 }

 @Test public void aSmallScrollIsFlungBackOnRelease() {
  start();
  // A 100 px scroll is pulled back to now on its own, while a 300 px one stays where it was left.
  scrollUpSlowly(100);
  assertTrue(TimelineView.scrollOffset < 0);
  idle(1000);
  assertEquals(0, TimelineView.scrollOffset);

  scrollUpSlowly(300);
  int offset = TimelineView.scrollOffset;
  idle(1000);
  assertEquals(offset, TimelineView.scrollOffset);
 }

 @Test public void touchesAreIgnoredWhileTheTimelineIsBusy() {
  start();
  scrollUpSlowly(500);
  activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  idle(100);
  assertTrue(timelineView.isBusy());
  // A drag onto a handle during the return to now selects nothing.
  drag(TimelineView.centerX, windowY(600), TimelineView.centerX + 220, windowY(600), 4, true);
  assertEquals(null, trackerView.selectedEvent);
  idle(1000);
  assertEquals(0, TimelineView.scrollOffset);
 }
}
