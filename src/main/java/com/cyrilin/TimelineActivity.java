/*
 * Hosts the timeline screen: it wires the timeline, now, tracker, alarm and action bar views to
 * each other, then turns raw touches, keys, intents and a once-per-second tick into changes on
 * them. Touches first go to the alarm view, then to tracker dragging, then to a GestureDetector
 * whose callbacks pick a gesture mode and move either the header offset or the shared static
 * TimelineView.scrollOffset. Flings run through a FlingScroller polled by a ValueAnimator, and
 * drag-scrolling runs through a self-reposting Runnable. The view references set in onCreate must
 * exist before onAttachedToWindow starts the tick, and every handler reads them.
 */
package com.cyrilin;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.cyrilin.timeline.ActionBarView;
import com.cyrilin.timeline.AlarmView;
import com.cyrilin.timeline.NowView;
import com.cyrilin.timeline.TimelineView;
import com.cyrilin.timeline.TrackerView;
import com.cyrilin.widget.FlingScroller;
import com.cyrilin.widget.TrackerDialogCallback;
import com.cyrilin.widget.TrackerDialogFragment;

/**
 * Receives the save and cancel results of the tracker dialog that onTouchEvent opens after a
 * tracker drag ends.
 */
public class TimelineActivity extends Activity implements TrackerDialogCallback {

 // Main views
 TimelineView timelineView;
 NowView nowView;
 TrackerView trackerView;
 AlarmView alarmView;
 ActionBarView actionBar;

 // State variables
 boolean trackerDragging;
 /**
  * Gesture state for the current touch, reset to 0 on each release: 1 drags the header while the
  * alarm view is active, 2 ends a header gesture until release, 3 drags the header from the top of
  * the timeline, 4 follows showing the alarm view, and 5 scrolls the timeline.
  */
 int gestureMode;
 private boolean nowShown;

 // Classes for gesture detection
 private GestureDetector gestureDetector;
 FlingScroller scroller;
 ValueAnimator animator;

 // Handler for drag-scrolling
 float scrollDelta;
 /**
  * scrollRunnable keeps moving the timeline by scrollDelta while a dragged tracker asks to scroll,
  * and stops once scrollDelta is 0.
  */
 Handler scrollHandler;
 Runnable scrollRunnable;

 // Handler for ticking
 Runnable tickRunnable;
 Handler tickHandler;
 /**
  * Checked by tickRunnable so the tick chain stops reposting after the window is detached.
  */
 boolean detached;

 /**
  * Only acts when the value changes, so repeated calls during a scroll do not restart the fades or
  * action bar animations.
  */
 final void setNowShown(boolean value) {
  if (this.nowShown != value) {
   if (value) {
    nowView.fadeIn();
    actionBar.show();
   } else {
    // The now view stays visible while the alarm view is active, even when the timeline leaves the
    // now position.
    if (!alarmView.active) nowView.fadeOut();
    actionBar.hide();
   }
   this.nowShown = value;
  }
 }

 final void cancelScroll() {
  scroller.forceFinished(true);
 }

 /**
  * Returns to the now position: stops any fling, resets the scroll, settles tracker events, then
  * shows the now state.
  */
 final void showNow() {
  cancelScroll();
  timelineView.resetScroll();
  trackerView.settleEvents();
  setNowShown(true);
 }

 /** Handles tracker-cancel callbacks from dialog */
 @Override
 public final void onCancel() {
  // Drops the tracker selection made by the drag that opened the dialog.
  trackerView.cancelSelection();
  alarmView.recenterTimeline();
 }

 /** Handles tracker-save callbacks from dialog */
 @Override
 public final void onSave(int color, int icon, String title) {

  // Save settings
  trackerView.selectedEvent.iconIndex = icon;
  // The fields are set on the selected event before commitSelection so the commit sees the new
  // icon, colour and trimmed title.
  trackerView.selectedEvent.colorIndex = color;
  trackerView.selectedEvent.text = title.trim();

  // Commit changes
  trackerView.commitSelection();

  // Recenter the timeline
  alarmView.recenterTimeline();
 }

 @Override public void onAttachedToWindow() {
  // Cleared before the first tick so the runnable below posts its successor.
  detached = false;
  super.onAttachedToWindow();
  tickHandler = new Handler();
  tickRunnable = new Runnable() {
   public final void run() {
    if (!detached) {
     nowView.updateTime();
     alarmView.invalidateTitle();
     timelineView.invalidate();
     actionBar.invalidate();
     trackerView.rescheduleAll();

     // Post next run for :00 seconds
     long t = SystemClock.uptimeMillis();
     // Rounds up to the next whole second of uptime, e.g. 12345 becomes 12345 + 655 = 13000; an
     // exact 13000 becomes 14000, so the tick never posts for the same instant.
     t = t + (1000 - (t % 1000));
     tickHandler.postAtTime(tickRunnable, t);
    }
   }
  };
  // Runs the first tick at once, which updates the views and schedules the rest.
  tickRunnable.run();
 }

 @Override public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.main);

  // Initialise view references
  timelineView = (TimelineView) findViewById(R.id.Markers);
  nowView = (NowView) findViewById(R.id.Now);
  trackerView = (TrackerView) findViewById(R.id.Trackers);
  alarmView = (AlarmView) findViewById(R.id.Alarms);
  actionBar = (ActionBarView) findViewById(R.id.ActionBar);

  // Put view references into other views
  alarmView.nowView = nowView;
  alarmView.timelineView = timelineView;
  alarmView.trackerView = trackerView;
  timelineView.nowView = nowView;
  timelineView.trackerView = trackerView;
  timelineView.actionBarView = actionBar;
  trackerView.alarmView = alarmView;

  // Set up animation/scrolling
  scroller = new FlingScroller(this.getApplicationContext(), null, true);
  // Runs from 0 to 1 only as a frame clock; each update reads the scroller position rather than
  // the animated value.
  animator = ValueAnimator.ofFloat(0.0f, 1.0f);
  animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
   public final void onAnimationUpdate(ValueAnimator animation) {
    if (!scroller.isFinished()) {
     scroller.computeScrollOffset();
     TimelineView.scrollOffset = scroller.getCurrY();
     // An offset of 0 is the now position; a fling past it is clamped there, shows the now state
     // and ends the fling.
     if (TimelineView.scrollOffset >= 0) {
      TimelineView.scrollOffset = 0;
      setNowShown(true);
      cancelScroll();
     }
    } else {
     animator.cancel();
    }
    timelineView.invalidate();
   }
  });

  // Set up gesture handler
  gestureDetector = new GestureDetector(this.getApplicationContext(),
   new GestureDetector.SimpleOnGestureListener() {
    public final boolean onDown(MotionEvent e) {
     // A touch during a fling only stops it; a tracker is selected only when the timeline is
     // still.
     if (!scroller.isFinished()) {
      // Stop the timeline from scrolling
      cancelScroll();
     } else {
      // Detect press on tracker area
      if (e.getX() > TimelineView.centerX - 64 &&
       e.getX() < TimelineView.centerX + 64) {
       // The press must lie within 64 px of the centre line and between the header (98 px bar,
       // plus any positive header offset, plus 32) and the bottom bar 98 px above the view height.
       if (e.getY() > TimelineView.screenTop + 98 +
        (TimelineView.headerOffset > 0 ? TimelineView.headerOffset : 0) + 32 &&
        e.getY() < TimelineView.viewHeight - 98) {
        // Select the event where tapped, starting a drag event
        trackerDragging = trackerView.selectEventAt(e);
       }
      }
     }
     return true;
    }
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
                                 float velocityX, float velocityY) {
     // Flings are ignored while the alarm view is active or a header gesture is in progress, so
     // only free timeline scrolling flings.
     if (alarmView.active ||
       gestureMode == 3 || gestureMode == 4 || gestureMode == 1 ||
       gestureMode == 2) return true;
     // Flings vertically from the current offset at 0.6 of the finger velocity, without bounds;
     // the update listener does the clamping at 0.
     scroller.fling(0, TimelineView.scrollOffset, 0, (int) (velocityY * 0.6f),
                                                 0, 0, Integer.MIN_VALUE,
                                                 Integer.MAX_VALUE);
     animator.setDuration(scroller.getDuration());
     animator.start();
     return true;
    }
    public final boolean onScroll(MotionEvent e1, MotionEvent e2,
                                  float distanceX, float distanceY) {
     // Dragging the header of an active alarm view: the offset is capped at the alarm height
     // offset, and dragging more than 200 px above it closes the alarm view, e.g. height offset
     // 300 and value 90 hides it and sets mode 2.
     if ((alarmView.active && gestureMode == 0) || gestureMode == 1) {
      float value = TimelineView.headerOffset - distanceY;
      if (value > alarmView.getHeightOffset()) {
       value = alarmView.getHeightOffset();
      }
      // Mode 2 ignores the rest of the drag, so the header does not follow the finger after the
      // alarm view closes.
      if (value < alarmView.getHeightOffset() - 200) {
       alarmView.hide();
       gestureMode = 2;
      } else {
       timelineView.setHeaderOffset(value);
       alarmView.setActionVisible(false);
       gestureMode = 1;
      }
     } else if (gestureMode == 2) {
      // Header gesture already finished; do nothing
     } else if ((TimelineView.scrollOffset == 0 && distanceY < 0 &&
                 gestureMode == 0) || gestureMode == 3) {
      // Drag the header
      float value = TimelineView.headerOffset - distanceY;
      // A pull down from the now position drags the header, clamped at -64. Past 100 it snaps back
      // when the alarm view is not visible; otherwise past 136 it shows the alarm view, e.g. a
      // value of 120 with the alarm view visible just moves the header.
      if (value < -64) value = -64;
      if (value > 100 && !alarmView.visible) {
       timelineView.animateHeaderTo(0f);
       gestureMode = 2;
      } else if (value > 136) {
       alarmView.show();
       gestureMode = 4;
      } else {
       timelineView.setHeaderOffset(value);
       gestureMode = 3;
      }
     } else if (gestureMode == 4) {
      // Do nothing
     } else {
      // Scroll the timeline main view
      gestureMode = 5;
      // distanceY is the last move's change, so subtracting it makes the timeline follow the
      // finger; the result is truncated to int.
      TimelineView.scrollOffset = (int) (TimelineView.scrollOffset -
                                         distanceY);
      if (TimelineView.scrollOffset >= 0) {
       TimelineView.scrollOffset = 0;
       setNowShown(true);
      } else if (TimelineView.scrollOffset < -128) {
       // The now state is hidden only after 128 px of scroll, and between 0 and -128 it is left as
       // it was.
       setNowShown(false);
      }
      timelineView.invalidate();
     }
     return true;
    }
    public final boolean onSingleTapUp(MotionEvent e) {
     // Taps are checked in order: the now button, the top bar centre, then the three bottom bar
     // buttons, whose x ranges match the offsets ActionBarView draws them at.
     if (nowView.isTouchOnButton(e)) {
      // Tapped the "now" button
      showNow();
      return true;
     } else if (e.getY() < TimelineView.screenTop + 98) {
      // Tapped top menu bar
      if (e.getX() > TimelineView.centerX - 64 &&
        e.getX() < TimelineView.centerX + 64) {
       // The top bar centre and the bottom alarm button run the same toggle: close an active alarm
       // view, reopen a visible one and return to now, or expand the header and tell the user
       // there is nothing to show.
       if (alarmView.active) {
        alarmView.hide();
        if (TimelineView.scrollOffset < 0) {
         nowView.fadeOut();
         timelineView.resetLastDay();
        }
       } else if (alarmView.visible) {
        alarmView.show();
        nowView.fadeIn();
        showNow();
       } else {
        timelineView.expandHeader();
        Toast.makeText(getApplicationContext(), "No events to display",
                       Toast.LENGTH_SHORT).show();
       }
      }
     } else if (e.getY() - TimelineView.screenTop >
                TimelineView.viewHeight - 98) {
      // Tapped bottom menu bar
      if (e.getX() <= TimelineView.centerX +
        ActionBarView.ALARM_BUTTON_X + 64 &&
        e.getX() >= TimelineView.centerX + ActionBarView.ALARM_BUTTON_X) {
       // Tapped alarm button
       if (alarmView.active) {
        alarmView.hide();
        if (TimelineView.scrollOffset < 0) {
         nowView.fadeOut();
         timelineView.resetLastDay();
        }
       } else if (alarmView.visible) {
        alarmView.show();
        nowView.fadeIn();
        showNow();
       } else {
        timelineView.expandHeader();
        Toast.makeText(getApplicationContext(), "No events to display",
                       Toast.LENGTH_SHORT).show();
       }
      } else if (e.getX() <= TimelineView.centerX + 32 &&
        e.getX() >= TimelineView.centerX - 32) {
       // Tapped "now" button
       if (!actionBar.shown) showNow();
      } else if (e.getX() <= TimelineView.centerX +
        ActionBarView.SCALE_BUTTON_X + 64 &&
        e.getX() >= TimelineView.centerX + ActionBarView.SCALE_BUTTON_X) {
       // Tapped scale button
       if (TimelineView.intervalMinutes == 5) {
        // Toggles the interval between 5 and 30 minutes, then reloads tracker events and redraws
        // both views for the new scale.
        TimelineView.setZoom(30, 4);
       } else {
        TimelineView.setZoom(5, 3);
       }
       trackerView.loadEvents();
       timelineView.invalidate();
       actionBar.invalidate();
      }
     }
     // Returning false lets onTouchEvent treat the release as unhandled, which stops any fling.
     return false;
    }
   }
  );

  // Set default state
  trackerDragging = false;
  nowShown = true;
  gestureMode = 0;

  // Set up scroll animation
  scrollHandler = new Handler();
  // Reposts itself on each pass while scrollDelta is non-zero, scrolling by scrollDelta each time;
  // the ACTION_UP of the drag sets scrollDelta to 0, which ends the chain.
  scrollRunnable = new Runnable() {
   public final void run() {
    if (scrollDelta != 0) {
     // Perform the scroll
     TimelineView.scrollOffset += scrollDelta;
     if (TimelineView.scrollOffset >= 0) {
      TimelineView.scrollOffset = 0;
      setNowShown(true);
     } else setNowShown(false);
     trackerView.snapSelected();
     timelineView.invalidate();

     // Schedule the next scroll
     scrollHandler.post(scrollRunnable);
    }
   }
  };

  // Handle opening with an event id
  long alarmId = getIntent().getLongExtra("id", -1L);
  // A launch intent without an "id" extra passes -1.
  alarmView.selectEventById(alarmId);
 }

 @Override public void onDetachedFromWindow() {
  super.onDetachedFromWindow();
  // Set after the superclass call; the next tick sees it and does not repost.
  detached = true;
 }

 @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
  if (keyCode == KeyEvent.KEYCODE_BACK) {
   // Back is consumed while the timeline is scrolled, even when a busy timeline keeps showNow from
   // running; only at offset 0 does it reach the default handling.
   if (TimelineView.scrollOffset != 0) {
    // "Back" key with scrolled timeline -- go back to "now"
    if (!timelineView.isBusy()) showNow();
    return true;
   }
  }
  return super.onKeyDown(keyCode, event);
 }

 @Override protected void onNewIntent(Intent intent) {
  long alarmId = intent.getLongExtra("id", -1L);
  // Unlike onCreate, a new intent to the running activity jumps to the event rather than selecting
  // it.
  alarmView.jumpToEvent(alarmId);
 }

 @Override protected void onResume() {
  super.onResume();
  alarmView.refreshCurrentHeight();
  // On return, an active, visible alarm view is shown against the now position.
  if (alarmView.active && alarmView.visible &&
      TimelineView.scrollOffset != 0) {
   showNow();
  }
 }

 @Override public boolean onTouchEvent(MotionEvent event) {
  boolean handled = true;
  // While the timeline is busy, every touch is reported unhandled and no gesture state changes.
  if (timelineView.isBusy()) {
   // Ignore events while the timeline is busy
   handled = false;
  } else if (trackerDragging) {
   // Handle drag events
   if (event.getAction() == MotionEvent.ACTION_UP) {
    // The dialog opens only when tryDeselect returns true; its save or cancel arrives in onSave or
    // onCancel.
    if (trackerView.tryDeselect()) {
     // Propose the tracker event
     FragmentManager fm = getFragmentManager();
     TrackerDialogFragment tdf =
                          TrackerDialogFragment.newInstance(
                          trackerView.selectedEvent);
     tdf.show(fm, "NEW");
    }

    // Kill drag mode, stop scrolling
    trackerDragging = false;
    // Zeroing the delta ends the scrollRunnable chain.
    scrollDelta = 0;

    // Invalidate to adjust scroll position and event location
    timelineView.invalidate();
    actionBar.invalidate();
   } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
    // The runnable is started only when the delta goes from 0 to non-zero, so one chain runs at a
    // time instead of a new one per move.
    float olddelta = scrollDelta;
    scrollDelta = trackerView.dragEvent(event);

    // Run scroll animation if necessary
    if (olddelta == 0 && scrollDelta != 0) scrollRunnable.run();
   }
  } else {
   // Let the alarm view handle the touch before anyone else
   if (alarmView.handleTouch(event)) return true;

   // Pass the touch event to the main view gesture detector
   handled = gestureDetector.onTouchEvent(event);

   // An unhandled release, such as a tap that hit no button, stops any fling.
   if (!handled && event.getAction() == MotionEvent.ACTION_UP) {
    // Stop any fling in progress
    cancelScroll();
    handled = true;
   }

   // Animate to ideal position on release
   if (event.getAction() == MotionEvent.ACTION_UP) {
    if (alarmView.active) {
     // On release an active alarm view's header springs back to the alarm height offset when
     // dragged above it, and the alarm actions hidden during the drag reappear.
     if (TimelineView.headerOffset < alarmView.getHeightOffset()) {
      timelineView.animateHeaderTo(alarmView.getHeightOffset());
     }
     if (gestureMode == 1) alarmView.setActionVisible(true);
    } else {
     // A header pulled down without opening the alarm view springs back to 0; one pushed to -64
     // stays.
     if (TimelineView.headerOffset > -64 && gestureMode == 3) {
      timelineView.animateHeaderTo(0f);
     }
    }
    // A release within 128 px of now flings back towards 0 at velocity 400, and the animator
    // clamps it at 0 and shows the now state; further away the timeline stays put.
    if (TimelineView.scrollOffset >= -128 &&
      TimelineView.scrollOffset < 0 && !timelineView.isBusy()) {
     scroller.fling(0, TimelineView.scrollOffset, 0, 400, 0, 0,
                                                 Integer.MIN_VALUE,
                                                 Integer.MAX_VALUE);
     animator.setDuration(scroller.getDuration());
     animator.start();
    }
    // Each release starts the next touch in mode 0.
    gestureMode = 0;
   }
  }
  return handled;
 }
}
