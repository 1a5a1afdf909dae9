/*
 * Shows overdue tracker entries as a paged alarm header above the timeline and lets the user
 * reschedule or complete each one. The constructor loads rows from the tracker table into
 * AlarmMarker objects. The first layout pass then positions the fixed images, the slider and the
 * markers, and shows or hides the whole header depending on whether any rows were found. Touches
 * arrive through handleTouch, which sends them either to the DragOverlay slider or to a
 * GestureDetector. Slider results update the database and remove the current marker through
 * dismissCurrent. Every method shares the events list and currentIndex, and most of them size the
 * TimelineView header from the current marker's text height.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrilin.R;
import com.cyrilin.timeline.alarm.AlarmMarker;
import com.cyrilin.timeline.alarm.DragOverlay;
import com.cyrilin.timeline.alarm.PageIndicator;
import com.cyrilin.timeline.alarm.TimeAgoView;
import com.cyrilin.timeline.alarm.TrackerMarker;
import com.cyrilin.widget.TimelineDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AlarmView extends RelativeLayout {
    /**
     * Runs the 350 ms reveal or collapse. show and hide cancel the previous animator first, so
     * only one runs at a time.
     */
    private ValueAnimator animator;

    /**
     * True while the header is expanded. handleTouch ignores all input while it is false. hide and
     * setContentVisible(false) clear it.
     */
    public boolean active;
    /**
     * Set only by setContentVisible. It is true only when there is a marker to show, and show and
     * jumpToEvent do nothing without it.
     */
    public boolean visible;

    /**
     * The owner must assign this before the first layout pass, because onLayout calls
     * setContentVisible, which animates this view's header.
     */
    public TimelineView timelineView;
    public NowView nowView;
    public TrackerView trackerView;
    private GestureDetector gestureDetector;

    // components
    ImageView coverImage = new ImageView(getContext());
    ImageView trackerBackground;
    TimeAgoView titleView;
    DragOverlay actionSlider;
    PageIndicator indicator;

    /**
     * Newest first after loadEvents, because rows are ordered by event_date descending, and
     * addEvent inserts at index 0. currentIndex must point inside this list whenever visible is
     * true, since many methods index it without checks.
     */
    ArrayList events; // of AlarmMarker objects
    private boolean touching;
    /**
     * 0 when idle, 1 for a press in the header band, 3 for a press above it, and 4 while the
     * slider is dragged. ACTION_UP resets it to 0.
     */
    int touchMode;
    int currentIndex;

    /**
     * Static, so every AlarmView shares it. Each constructor sets it, only the next layout pass
     * positions the children, and later passes return early.
     */
    private static boolean layoutPending; // children are positioned on the next layout pass

    public AlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // coverImage is built in its field initializer, which runs after super(), so getContext()
        // already works there.
        coverImage.setImageResource(R.drawable.now_label_cover);
        addView(coverImage);

        trackerBackground = new ImageView(getContext());
        trackerBackground.setImageResource(R.drawable.alarm_tracker_bg);
        addView(trackerBackground);

        indicator = new PageIndicator(this);

        actionSlider = new DragOverlay(this);

        active = true;
        touching = false;
        currentIndex = 0;

        titleView = new TimeAgoView(getContext());
        addView(titleView);

        // Markers must exist before the first layout pass, because onLayout reads events to decide
        // whether the header is shown.
        loadEvents();

        gestureDetector = new GestureDetector(getContext(), new AlarmGestureListener(this));

        AlarmView.layoutPending = true;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag is consumed here, so a relayout from a size change does not reposition
        // anything.
        if (layoutPending) {
            layoutPending = false;
        } else {
            return;
        }

        coverImage.setX(TimelineView.centerX + 90.0f);
        // Vertically centred in a 98 px band, then raised 2 px. For example, a 40 px image lands
        // at (98 - 40) / 2 - 2 = 27.
        coverImage.setY((98.0f - coverImage.getHeight()) * 0.5f - 2);

        trackerBackground.setX(TimelineView.centerX - trackerBackground.getWidth() * 0.5f);
        trackerBackground.setY((98.0f - trackerBackground.getHeight()) * 0.5f + 5);

        actionSlider.layoutHorizontally();

        if (events != null) {
            for (Object e : events) {
                AlarmMarker marker = (AlarmMarker) e;
                marker.layoutViews();
            }
            // An empty result hides every component and collapses the header to 0.
            setContentVisible(events.size() > 0);

            // loadEvents leaves every marker at alpha 0, so only the current one is made opaque
            // here.
            if (visible) {
                ((AlarmMarker) events.get(currentIndex)).setAlpha(1.0f);
                indicator.setOffsetY(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight());
                actionSlider.setRingY(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight());
            }
        } else {
            setContentVisible(false);
        }
    }

    /**
     * Sets the components' visibility and both flags together. Passing true requires a non-empty
     * events list, because it reads the marker at currentIndex.
     */
    void setContentVisible(boolean visible) {
        if (visible) {
            coverImage.setVisibility(VISIBLE);
            trackerBackground.setVisibility(VISIBLE);
            indicator.setDotsVisibility(VISIBLE);
            actionSlider.setRingVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            this.visible = true;
            this.active = true;

            indicator.setPageCount(currentIndex, events.size());

            // The header height is the marker's text height plus 260. A 40 px text layout gives a
            // 300 px header, the same formula used by getHeightOffset.
            timelineView.animateHeaderTo(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight() + 260.0f);
            indicator.show();

            indicator.animateOffsetY(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight());

            actionSlider.show();
            actionSlider.setRingY(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight());

            titleView.setTime(((AlarmMarker) events.get(currentIndex)).calendar);
        } else {
            coverImage.setVisibility(INVISIBLE);
            trackerBackground.setVisibility(INVISIBLE);
            indicator.setDotsVisibility(INVISIBLE);
            actionSlider.setRingVisibility(INVISIBLE);
            titleView.setVisibility(INVISIBLE);
            this.visible = false;
            this.active = false;

            timelineView.animateHeaderTo(0.0f);
        }
    }

    /**
     * Calling this again removes the old markers from this layout before rebuilding the list from
     * the database.
     */
    private void loadEvents() {
        if (events != null) {
            for (Object e : events) {
                AlarmMarker marker = (AlarmMarker) e;
                marker.removeFrom(this);
            }
            events.clear();
        }

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        TimelineDatabase database = new TimelineDatabase(getContext());
        SQLiteDatabase db = database.getReadableDatabase();

        // Selects open rows (status 0) whose date is before now. The comparison is on strings,
        // which orders correctly because the fixed-width yyyy-MM-dd HH:mm:ss format sorts the same
        // way as time.
        String query = "event_date < '" + simpleDateFormat.format(calendar.getTime()) +
                "' AND status = 0";

        // Distinct query. The column order here fixes the cursor indices 0 to 4 read below.
        Cursor c = db.query(
                true,
                "tracker",
                new String[] {
                    "id",
                    "color",
                    "icon",
                    "event_date",
                    "description"
                },
                query,
                null,
                null,
                null,
                "event_date desc",
                null
        );

        events = new ArrayList(c.getCount());
        while (c.moveToNext()) {
            AlarmMarker marker = new AlarmMarker(this);
            marker.id = c.getLong(0);
            marker.colorIndex = c.getInt(1);
            marker.iconIndex = c.getInt(2);
            marker.text = c.getString(4);

            // If a date cannot be parsed, the marker keeps whatever calendar value AlarmMarker
            // gave it.
            try {
                java.util.Date dateResult = simpleDateFormat.parse(c.getString(3));
                marker.calendar.setTime(dateResult);
            } catch (ParseException e) { }

            marker.refresh();
            marker.setAlpha(0.0f);

            events.add(marker);
        }

        // The cursor is closed before its database, and the database before its helper.
        c.close();
        db.close();
        database.close();
    }

    /**
     * Removes the current marker and moves to the entry before it in the list. The header is
     * hidden when none remain.
     */
    private void dismissCurrent() {
        NotificationManager manager =
                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The marker id, cast to int, is used as the notification id.
        manager.cancel((int) ((AlarmMarker) events.get(currentIndex)).id);

        ((AlarmMarker) events.get(currentIndex)).removeFrom(this);
        events.remove(currentIndex);
        // For example, with three markers at index 2 the removal leaves two, and index 1 is shown.
        // Removing index 0 sets the index to -1, which is handled next.
        currentIndex--;

        // The index stays at 0 if other markers remain. Otherwise it returns before any list
        // access, so an empty list is never indexed.
        if (currentIndex == -1) {
            if (events.size() > 0) {
                currentIndex = 0;
            } else {
                setContentVisible(false);
                return;
            }
        }
        ((AlarmMarker) events.get(currentIndex)).fadeIn();
        indicator.setPageCount(currentIndex, events.size());
        titleView.setTime(((AlarmMarker) events.get(currentIndex)).calendar);
        titleView.invalidate();

        // The header, indicator and slider animate to the new marker's text height, unlike
        // refreshCurrentHeight, which sets them immediately.
        timelineView.animateHeaderTo(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight() + 260.0f);
        indicator.animateOffsetY(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight());
        actionSlider.animateToOffset(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight());
    }

    /**
     * Moves the current entry to the next free timeline slot after now. For example, with
     * 15-minute intervals, 10:07:30 becomes 10:15:00, because the remainder after the last
     * boundary is subtracted and one interval is added.
     */
    private void rescheduleCurrent() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // round up to the next timeline interval
        long scaleInterval = TimelineView.intervalMinutes * 60 * 1000;
        // The time is shifted by TimelineView.timeZoneOffset before the modulo, so boundaries are
        // measured from that shifted origin.
        long scaleOffset = (calendar.getTimeInMillis() + TimelineView.timeZoneOffset) % scaleInterval;
        calendar.setTimeInMillis(calendar.getTimeInMillis() - scaleOffset + scaleInterval);

        // skip slots that are already in the past
        while (calendar.before(java.util.Calendar.getInstance())) {
            calendar.add(java.util.Calendar.MINUTE, TimelineView.intervalMinutes);
        }

        // skip slots taken by an existing event
        while (trackerView.hasEventAt(calendar)) {
            calendar.add(java.util.Calendar.MINUTE, TimelineView.intervalMinutes);
        }

        // The new date and the update time are both stored in the same text format that loadEvents
        // parses.
        ContentValues values = new ContentValues();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put(
                "event_date",
                simpleDateFormat.format(calendar.getTime())
        );
        values.put(
                "updated_date",
                simpleDateFormat.format(java.util.Calendar.getInstance().getTime())
        );

        TimelineDatabase database = new TimelineDatabase(getContext());
        SQLiteDatabase db = database.getWritableDatabase();
        // Only the row whose id matches the current marker is updated.
        db.update(
                "tracker",
                values,
                "id = " + ((AlarmMarker) events.get(currentIndex)).id,
                null
        );

        db.close();
        database.close();

        AlarmMarker marker = (AlarmMarker) events.get(currentIndex);

        // The marker is read before dismissCurrent, because dismissCurrent removes it from events
        // and changes currentIndex.
        trackerView.addEvent(
                marker.id,
                marker.colorIndex,
                marker.iconIndex,
                marker.text,
                calendar
        );
        dismissCurrent();
    }

    //Getters

    public final float getHeightOffset() {
        // Requires a non-empty events list whenever active is true. For a 40 px text layout it
        // returns 300, and 0 when collapsed.
        return this.active ? ((AlarmMarker) events.get(currentIndex)).textLayout.getHeight() + 260.0f : 0;
    }

    //Public API

    public final void selectEventById(long id) {
        // Negative or unknown ids leave currentIndex unchanged. The loop does not break, so the
        // last matching marker decides the index.
        if (events != null && id >= 0) {
            for (Object e : events) {
                AlarmMarker marker = (AlarmMarker) e;
                if (marker.id == id) {
                    currentIndex = events.indexOf(marker);
                }
            }
        }
    }

    /**
     * Puts a new entry in front and makes it current. The previously shown marker slides out
     * first.
     */
    public final void addEvent(TrackerMarker marker) {
        if (events != null && events.size() > 0) {
            ((AlarmMarker) events.get(currentIndex)).slideOut();
        }

        AlarmMarker alarm = new AlarmMarker(this);
        alarm.id = marker.id;
        alarm.colorIndex = marker.colorIndex;
        alarm.iconIndex = marker.iconIndex;
        alarm.text = marker.text;
        // The calendar object is shared with the TrackerMarker, not copied, so changing one
        // changes the other.
        alarm.calendar = marker.calendar;
        alarm.refresh();
        alarm.setAlpha(0);

        if(events == null){
            events = new ArrayList(1);
        }
        events.add(0, alarm);
        currentIndex = 0;
        // The Handler uses the calling thread's looper and runs AlarmFinishRunnable 250 ms later.
        new Handler().postDelayed(new AlarmFinishRunnable(this), 250);
    }

    /**
     * Lets the gesture listener change the mode, which decides how the later moves and the
     * ACTION_UP of the same gesture are handled.
     */
    final void settleSwipe(int mode) {
        touchMode = mode;
    }

    public final void setActionVisible(boolean visible) {
        if (visible) {
            actionSlider.show();
        } else {
            actionSlider.resetState();
        }
    }

    /**
     * Returns true while a gesture is being tracked, so the caller can stop passing it on. Only
     * ACTION_DOWN can start tracking; other events are ignored unless touching is set.
     */
    public final boolean handleTouch(MotionEvent event) {
        if (!active) {
            return false;
        }

        // Y is measured from TimelineView.screenTop, so 98 is the bottom edge of the top band.
        float adjustedY = event.getY() - TimelineView.screenTop;

        if (event.getAction() == MotionEvent.ACTION_DOWN) { // begin
            // The header band runs from 98 down to 98 plus the current header offset. For example,
            // with an offset of 300 it spans 98 to 398.
            if (adjustedY > 98 && adjustedY < 98 + TimelineView.headerOffset) { // holding inside the header area
                // A press that grabs the slider ring goes to the slider alone, and the gesture
                // detector never sees it.
                if (actionSlider.tryStartDrag(event.getX(), adjustedY)) {
                    touchMode = 4;
                } else {
                    gestureDetector.onTouchEvent(event);
                    touchMode = 1;
                }
                touching = true;
            } else if (adjustedY < 98) { // touch above the header area
                // Presses above the band go to the gesture detector in mode 3, so ACTION_UP does
                // not slide the marker back in.
                touching = true;
                gestureDetector.onTouchEvent(event);
                touchMode = 3;
            } else { // reject touches outside the bounds
                // A press below the header is rejected, and the following events of that gesture
                // are ignored because touching stays false.
                return false;
            }
        } else if (touching) {
            // In mode 4 every event goes to the slider, whose result chooses the action: 1
            // reschedules and 2 completes.
            if (touchMode == 4) {
                switch (actionSlider.handleTouch(event)) {
                    case 1:
                        rescheduleCurrent();
                        break;
                    // Writing status 1 takes the row out of the status = 0 query in loadEvents
                    // before the marker is dismissed.
                    case 2:
                        TimelineDatabase database = new TimelineDatabase(getContext());
                        SQLiteDatabase db = database.getWritableDatabase();

                        ContentValues values = new ContentValues();
                        values.put("status", 1);
                        values.put(
                                "updated_date",
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Calendar.getInstance().getTime())
                        );
                        db.update(
                                "tracker",
                                values,
                                "id = " + ((AlarmMarker) events.get(currentIndex)).id,
                                null
                        );

                        db.close();
                        database.close();
                        dismissCurrent();
                        break;
                }
            } else {
                gestureDetector.onTouchEvent(event);
            }

            // finish clicks
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // After a plain header press, the current marker slides back into place.
                if (touchMode == 1) {
                    ((AlarmMarker) events.get(currentIndex)).slideIn();
                }
                touching = false;
                touchMode = 0;
                return true;
            }
        }
        return this.touching;
    }

    /**
     * Expands again only if there is content and the header is currently collapsed. The reveal
     * runs from 0 to 1 over 350 ms.
     */
    public final void show() {
        if (!active && visible) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new AlarmRevealListener(this));
            animator.setDuration(350);
            animator.start();
            active = true;

            timelineView.animateHeaderTo(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight() + 260.0f);
            indicator.show();
        }
    }

    /**
     * Selects the marker with the given id and brings it on screen. Nothing happens while there is
     * no content.
     */
    public final void jumpToEvent(long id) {
        if (visible) {
            int previous = currentIndex;
            selectEventById(id);
            // An unknown id or the already-current id leaves the index unchanged, so only the
            // header is expanded.
            if (previous == currentIndex) {
                show();
            } else {
                indicator.setPageCount(currentIndex, events.size());
                titleView.setTime(((AlarmMarker) events.get(currentIndex)).calendar);
                indicator.animateOffsetY(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight());
                actionSlider.animateToOffset(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight());

                // When expanded, the old marker slides out while the new one fades in.
                if (active) {
                    timelineView.animateHeaderTo(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight() + 260.0f);
                    ((AlarmMarker) events.get(previous)).slideOut();
                    ((AlarmMarker) events.get(currentIndex)).fadeIn();
                } else {
                    // When collapsed, the header is revealed, the now bar fades in and the
                    // timeline scroll is reset before the marker fades in.
                    show();
                    nowView.fadeIn();
                    timelineView.resetScroll();
                    ((AlarmMarker) events.get(currentIndex)).fadeIn();
                }
            }
        }
    }

    /**
     * Collapses from 1 to 0 over 350 ms, shrinks the header to 0 and resets the slider. Nothing
     * happens if it is already collapsed.
     */
    public final void hide() {
        if (active) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(1, 0);
            animator.addUpdateListener(new AlarmScaleListener(this));
            animator.setDuration(350);
            animator.start();
            active = false;

            timelineView.animateHeaderTo(0);
            indicator.hide();
            actionSlider.resetState();
        }
    }

    /**
     * Applies the current marker's height immediately, without animation. It is used only while
     * expanded and with content.
     */
    public final void refreshCurrentHeight() {
        if (active && visible) {
            timelineView.setHeaderOffset(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight() + 260.0f);
            actionSlider.setRingY(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight());
            indicator.setOffsetY(((AlarmMarker) events.get(currentIndex)).textLayout.getHeight());
            ((AlarmMarker) events.get(currentIndex)).layoutViews();
        }
    }

    /**
     * Holds the timeline scroll only while expanded and scrolled away from offset 0.
     */
    public final void recenterTimeline() {
        if (active && TimelineView.scrollOffset != 0) {
            timelineView.holdScroll();
        }
    }

    public final void invalidateTitle() {
        titleView.invalidate();
    }
}
