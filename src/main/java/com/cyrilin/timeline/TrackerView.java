/*
 * Holds future tracker events as TrackerMarker children, loaded from the tracker table into the
 * events list, plus one placeholder marker, newEvent, used when adding. Touch handling goes
 * through selectEventAt, then dragEvent or snapSelected, then commitSelection, cancelSelection or
 * tryDeselect, with selectedEvent as the state shared between those calls; most of them expect it
 * to be set. Times are snapped to multiples of TimelineView.intervalMinutes within the hour,
 * pushed forward one interval when that lands in the past, and kept more than a minute from other
 * events. Database changes are followed by AlarmReceiver.scheduleNextAlarm, while
 * updateEventPositions, called from TimelineView.onDraw, moves markers with the scroll and hands
 * passed events to alarmView.
 */
package com.cyrilin.timeline;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.cyrilin.timeline.alarm.TrackerController;
import com.cyrilin.timeline.alarm.TrackerMarker;
import com.cyrilin.widget.AlarmReceiver;
import com.cyrilin.widget.TimelineDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class TrackerView extends RelativeLayout {

	private TrackerMarker newEvent; 
	private TrackerController touchController; 
	private boolean dimmed; 
 	/**
 	 * Raw list of TrackerMarker; null until loadEvents first runs, so every method that iterates
 	 * it relies on the constructor having loaded it.
 	 */
 	ArrayList events = null; // events in memory
	public AlarmView alarmView; 

	public TrackerView(Context context, AttributeSet attrs) {
		// Order matters: events must be loaded before refreshEvents and rescheduleAll iterate
		// them, and newEvent is added after the loaded markers.
		super(context, attrs);
		touchController = new TrackerController(getContext(), this); 
		loadEvents(); 
		// Placeholder with id 0 and color and icon -1, reused for every add; it is never put into
		// events.
		newEvent = new TrackerMarker(getContext(), 0, -1, -1);
		newEvent.addTo(this); 
		refreshEvents();
		AlarmReceiver.scheduleNextAlarm(getContext()); 
		dimmed = false; 
		rescheduleAll(); 		
	}
	
	// refresh event layer
	private void refreshEvents() { 
		// Children are brought to front in sorted order, so later markers draw over earlier ones
		// and newEvent ends on top.
		Collections.sort(events, new TrackerDateComparator()); 
		Iterator iterator = events.iterator(); 
		while (iterator.hasNext()) {
			((TrackerMarker) iterator.next()).bringToFront();
		}
		newEvent.bringToFront(); 
	}
	
	// selected event has been modified
	private void saveSelectedEvent() { 
		// Writes the selected marker back to its row; selectedEvent must be set.
		TimelineDatabase mDbHelper = new TimelineDatabase(getContext()); 
		SQLiteDatabase db = mDbHelper.getWritableDatabase(); 
		ContentValues values = new ContentValues(); 
		values.put("color", selectedEvent.colorIndex);
		values.put("icon", selectedEvent.iconIndex);
		// Same pattern loadEvents parses; in this zero-padded format text order equals time order,
		// which the query's string comparison relies on.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		values.put("event_date", simpleDateFormat.format(selectedEvent.calendar.getTime()));
		values.put("description", selectedEvent.text); 
		// The row is matched by the marker's in-memory id.
		db.update("tracker", values, "id = "+selectedEvent.id , null); 
		db.close(); 
		mDbHelper.close(); 
		// Each save redraws the marker, resorts the children and reschedules the next alarm.
		selectedEvent.refreshMarker(); 
		refreshEvents();
		AlarmReceiver.scheduleNextAlarm(getContext()); 
	}
	
	// recompute all event positions
	public final void rescheduleAll() { 
		Iterator iterator = events.iterator(); 
		while (iterator.hasNext()) {
			((TrackerMarker) iterator.next()).computePosition();
		}
	}
	
	// add a new event
	public final void addEvent(long id, int colorIndex, int iconIndex, String desc, Calendar calendar) { 
		TrackerMarker tracker = new TrackerMarker(getContext(), id, colorIndex, iconIndex);
		// The time is copied into the marker's own Calendar instead of keeping the caller's
		// object.
		tracker.calendar.setTime(calendar.getTime());
		tracker.text = desc; 
		events.add(tracker);
		tracker.addTo(this); 
		tracker.computePosition(); 
		// Initial y uses newEvent.position, where the placeholder sits, converted to screen space
		// like the other markers.
		tracker.setMarkerY(98+TimelineView.headerOffset+TimelineView.scrollOffset+newEvent.position);		
		refreshEvents();
		AlarmReceiver.scheduleNextAlarm(getContext()); 
	}
	
	// return true if an event other than the selected one is at this time
	public final boolean hasEventAt(Calendar calendar) {
		Iterator iterator = events.iterator(); 
		while (iterator.hasNext()) {
			TrackerMarker tracker = (TrackerMarker) iterator.next();
			// Calendar.equals also compares settings such as the time zone, not only the instant;
			// the selected marker is skipped.
			if (tracker != selectedEvent && tracker.calendar.equals(calendar)) {
				return true;
			}		
		}
		return false; 
	}
		
	// load events into memory
	public final void loadEvents() {		
		Calendar calendar = Calendar.getInstance();	
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		TimelineDatabase mDbHelper = new TimelineDatabase(getContext()); 
		SQLiteDatabase db = mDbHelper.getReadableDatabase(); 
		// Only future rows with status 0, compared as formatted strings, distinct and newest
		// first.
		Cursor c = db.query(true, "tracker",      
        		new String[] {"id", "color", "icon", "event_date", "description"},
        		"event_date > '"+simpleDateFormat.format(calendar.getTime())+"' AND status = 0", 
        		null, null, null, "event_date desc" , null);
	    // On reload the old markers are removed from the layout before the list is replaced.
	    if (events != null) {
	    	Iterator iterator = events.iterator(); 
       		while (iterator.hasNext())
       			((TrackerMarker) iterator.next()).removeFrom(this);
	    	events.clear(); 
	    }
        events = new ArrayList(c.getCount()); // new list of events
	    while (c.moveToNext()) {
	    	try {
	    		// A row whose date does not parse is skipped, leaving no marker.
	    		Date date = simpleDateFormat.parse(c.getString(3));
	    		TrackerMarker tracker = new TrackerMarker(getContext(), c.getLong(0), c.getInt(1), c.getInt(2));
	    		tracker.calendar.setTime(date);
	    		tracker.text = c.getString(4); 
	    		events.add(tracker); 
	    		tracker.addTo(this);	
    		} catch (ParseException e) { }
        }
        c.close();
        db.close(); 
        mDbHelper.close(); 
	}
	
	@Override 
	public void onLayout(boolean change, int l, int t, int r, int b) {
		super.onLayout(change, l, t, r, b); 
		// centerX comes from TimelineView.onMeasure; the placeholder and every marker share that
		// x.
		newEvent.setMarkerX(TimelineView.centerX);
 	 	  		
		Iterator iterator = events.iterator(); 
		while (iterator.hasNext()) {
			TrackerMarker tracker = (TrackerMarker) iterator.next();
			tracker.setMarkerX(TimelineView.centerX);
		} 	    		                
        
        touchController.layoutHandles(); 
	}
	
	public TrackerMarker selectedEvent; 
	
	// select event at a screen y position
	public final boolean selectEventAt(MotionEvent event) { 
		Calendar cc; 
		// Converts the touch to grid space by removing the view's screen top, the constant 98 and
		// the header offset.
		float yPos = event.getY()-TimelineView.screenTop-98-TimelineView.headerOffset; 
		// Accepts only y from 30 up to 30 short of viewHeight-196-headerOffset.
		if (yPos < 30 || yPos > TimelineView.viewHeight-196-TimelineView.headerOffset-30) {
			return false; // does not fit in panel
		} else 
			cc = TimelineView.timeAt(yPos); 
	 	if (cc.before(Calendar.getInstance())) {
			return false; // cannot select a time in the past
		} 
		
		selectedEvent = newEvent; 
		  
        // look for the nearest existing event 
        long minDif = Long.MAX_VALUE;
        // Linear scan for the event closest in time; on ties the first one found is kept.
        Iterator iterator = events.iterator(); 
		while (iterator.hasNext()) {
			TrackerMarker tracker = (TrackerMarker) iterator.next();
        	long dif = Math.abs(tracker.calendar.getTimeInMillis() - cc.getTimeInMillis()); 
        	if (dif < minDif) {
	        	minDif = dif; 
	        	selectedEvent = tracker; 	        
	        } 
		}
		
		// fall back to new event if no existing event is within half an interval
		long dif = selectedEvent.calendar.getTimeInMillis()-cc.getTimeInMillis(); 
        // An existing event wins only within half an interval: 900,000 ms either way at interval
        // 30.
        if (dif > TimelineView.intervalMinutes*0.5*60*1000 || dif < -TimelineView.intervalMinutes*0.5*60*1000 || selectedEvent == newEvent) {
        	// select new event 	
        	selectedEvent = newEvent;
        	
        	// Rounds to the nearest multiple of intervalMinutes within the hour: minute 37 at
        	// interval 30 gives snap 7 and goes to :30; minute 50 gives 20 and moves up 10 to the
        	// next hour.
        	int snap = cc.get(Calendar.MINUTE)%TimelineView.intervalMinutes; 
        	if (snap < TimelineView.intervalMinutes*0.5) {
        		cc.add(Calendar.MINUTE, -snap); 
        	} else if (snap >= TimelineView.intervalMinutes*0.5) {
        		cc.add(Calendar.MINUTE, TimelineView.intervalMinutes-snap);
        	}
        	// Rounding down can land in the past; then nothing is selected.
        	if (cc.before(Calendar.getInstance())) { 
    			selectedEvent = null; 
    			return false; 
    		}	
        	
        	touchController.show(selectedEvent.getCenterY());
        	        	
        	// The placeholder takes the snapped time, its position is recomputed, and it is shown
        	// at the matching screen y.
        	newEvent.calendar.setTimeInMillis(cc.getTimeInMillis());
        	newEvent.computePosition(); 
        	newEvent.show(false); 
    		float newY = 98+TimelineView.headerOffset+TimelineView.scrollOffset+newEvent.position; 
    		newEvent.setMarkerY(newY); 
    		touchController.show(newEvent.getCenterY());
        } else {      	
        	// select existing event
        	if (selectedEvent.isHidden()) {
        		selectedEvent = null;
        		return false; // cannot select a hidden tracker
        	} else {
        		selectedEvent.hide(true); // hide selected event
        		touchController.show(selectedEvent.getCenterY());
        	}
        }
        // Both paths end with the handles showing the selected time.
        touchController.setTime(selectedEvent.calendar); 
        return true; 
	}
	
	// drag the selected event
	public final float dragEvent(MotionEvent event) {			
		// Clamped 10 px inside the band between 98+max(headerOffset,0) at the top and
		// viewHeight-98 at the bottom.
		float yPos = event.getY()-TimelineView.screenTop;
		float constrain = (TimelineView.headerOffset < 0 ? 0 : TimelineView.headerOffset); 
		if (yPos < 98+constrain+10) yPos = 98+constrain+10; 
		if (yPos > TimelineView.viewHeight-98-10) yPos = TimelineView.viewHeight-98-10; 
		float scrollDirection = 0; 
		  
        if (touchController.drag(event.getX(), yPos)) {
			// Dims once per selection; tryDeselect reverses it and clears dimmed.
			if (!dimmed) {
				ValueAnimator anim = ValueAnimator.ofFloat(1f, 0.2f);
				anim.addUpdateListener(new TrackerProgressListener(this));
				anim.setDuration(200);
				anim.start();
				dimmed = true; 
			}
			
			// Within 110 px of an edge the result is 1 plus a quarter for each pixel into the
			// band: at the top clamp 1+110*0.25 = 28.5. Positive near the top, only while
			// scrollOffset is below 0; negative near the bottom.
			if (yPos-98-constrain-10 < 110 && TimelineView.scrollOffset < 0) {
				// near the top edge: scroll up
				scrollDirection = ((float)1 + ((float)110 - (yPos-98-constrain-10)) * 0.25f);
			} else if (TimelineView.viewHeight-98-10-yPos < 110) {
				// near the bottom edge: scroll down
				scrollDirection = -((float)1 + ((float)110 - (TimelineView.viewHeight-98-10-yPos)) * 0.25f);
			}

			// While edge-scrolling the marker follows the finger; otherwise it is placed at its
			// snapped time further below.
			if (scrollDirection != 0) { // user in drag area
				touchController.moveArrow(yPos, selectedEvent.getCenterY()); // move selected event
				selectedEvent.setMarkerY(yPos);
			} 
			
        	// Converted with timeAt and snapped exactly as in selectEventAt.
        	Calendar cc = TimelineView.timeAt(yPos-98-TimelineView.headerOffset); 
        	
        	// snap to interval
        	int snap = cc.get(Calendar.MINUTE)%TimelineView.intervalMinutes; 
        	if (snap < TimelineView.intervalMinutes*0.5) {
        		cc.add(Calendar.MINUTE, -snap); 
        	} else if (snap >= TimelineView.intervalMinutes*0.5) {
        		cc.add(Calendar.MINUTE, TimelineView.intervalMinutes-snap);
        	}   
        	
        	// move past times into the future
        	if (cc.getTimeInMillis() < System.currentTimeMillis()) {
        		cc.add(Calendar.MINUTE, TimelineView.intervalMinutes); 
        	}  	
        	
        	// Any other event within a minute of the new time makes the marker keep its previous
        	// Calendar.
        	Iterator iterator = events.iterator(); 
			while (iterator.hasNext()) {
				TrackerMarker tracker = (TrackerMarker) iterator.next();	
        		if (tracker != selectedEvent) {
	        		if (Math.abs(tracker.calendar.getTimeInMillis()-cc.getTimeInMillis()) < 60000) {
	        			// keep the previous time if another event is already there
	        			cc = selectedEvent.calendar; 
	        		} 
        		}
        	}
			
			// A time still in the past also falls back to the previous Calendar.
			if (cc.before(Calendar.getInstance())) { // restrict to future events
				cc = selectedEvent.calendar;
			}
        	
        	// cc is either a fresh Calendar or the marker's old one; the position is recomputed
        	// from it in both cases.
        	selectedEvent.calendar = cc; 
        	selectedEvent.computePosition();
        	         	
        	touchController.setTime(cc); // update time label on drag handles

			if (scrollDirection == 0) { // user outside drag mode
				touchController.moveArrow(yPos, selectedEvent.getCenterY()); // move the arrow on the selected event
				float eventY = 98+TimelineView.headerOffset+TimelineView.scrollOffset+selectedEvent.position; 
				selectedEvent.setMarkerY(eventY); 
			}
	        
		} 
        // Returns 0 when no edge scroll is wanted or when touchController.drag returns false.
        return scrollDirection; 
	}
	
	public final void settleEvents() { // if we have scrolled into a new view, clean up
		// Only after a full page or more of scroll: all markers are hidden and
		// TrackerResetRunnable is posted for 100 ms later.
		if (TimelineView.scrollOffset <= -TimelineView.viewHeight) {
			Iterator iterator = events.iterator(); 
			while (iterator.hasNext())
				((TrackerMarker) iterator.next()).hide(false); 		
			new Handler().postDelayed(new TrackerResetRunnable(this), 100); 
		}
	}
	
	// update event positions 
	public final void updateEventPositions(int yOffset, boolean constrain) {

		Iterator iterator = events.iterator(); 
		while (iterator.hasNext()) { 
			TrackerMarker tracker = (TrackerMarker) iterator.next();
			// The selected marker is left where the drag code placed it.
			if (tracker != selectedEvent) {
				// Passed events move to alarmView and leave the list; removing through the
				// iterator avoids ConcurrentModificationException.
				if (tracker.calendar.before(Calendar.getInstance())) {
					alarmView.addEvent(tracker); 
					tracker.removeFrom(this);
					iterator.remove(); 
					settleEvents(); 
					continue; 
				}
				// position is the marker's y at zero scroll; yofs is 64 while the header is
				// collapsed, else 0.
				float yPos = tracker.position + yOffset; 
				float yofs = (TimelineView.headerOffset < 0) ? 64 : 0; 
				if (yPos > 0) {
					if (constrain) {	
						// Markers fade in over 20 px after yofs+5: with yofs 64, yPos 79 gives
						// (79-5-64)/20 = 0.5.
						if (yPos <= yofs+5) tracker.setAlpha(0);
						else if (yPos <= 25+yofs) tracker.setAlpha((yPos-5-yofs)/20f);
						else tracker.setAlpha(1);
						
						// Markers within 120 px of the top band or of the bottom limit are hidden.
						if (yPos <= yofs+120)
							tracker.hide(false); 	
						else if (yPos >= TimelineView.viewHeight-196-TimelineView.headerOffset-120)
							tracker.hide(false); 								
						else tracker.show(false); 
					} else {
						// With constrain false only the bottom limit hides markers, and none fade.
						if (yPos >= TimelineView.viewHeight-196-TimelineView.headerOffset-120)
							tracker.hide(false); 								
						else tracker.show(false); 
						tracker.setAlpha(1); 						
					}
					tracker.setMarkerY(98+TimelineView.headerOffset+yPos); 						
				} else {
					// Markers at or above y 0 are parked far off screen.
					tracker.setMarkerY(-1000); 
				}
			}
		}
	}
	
	// deselect selected event
	public final boolean tryDeselect() {
		// Returns true only when touchController.dismiss returns 1, leaving the selection in
		// place; otherwise the selection ends and false is returned.
		if (selectedEvent != null) {
			if (dimmed) {
				ValueAnimator anim = ValueAnimator.ofFloat(0.2f, 1f);
		        anim.addUpdateListener(new TrackerAnimationListener(this)); 
		        anim.setDuration(200);
		        anim.start();
		        dimmed = false; 
			}
			
	        // Code 2 saves the edits first; any other value closes without saving.
	        int res = touchController.dismiss(selectedEvent == newEvent);
	        if (res == 1) {
	        	return true; 
	    	} else if (res == 2) {
	    		saveSelectedEvent();
	    	}
	        // The placeholder is hidden again; an existing marker, hidden since selectEventAt, is
	        // shown.
	        if (selectedEvent == newEvent) { // dismiss add mode
	        	selectedEvent.hide(false);
   			} else {
	        	selectedEvent.show(true); // show previously hidden object
	        }
	        selectedEvent = null;
	        alarmView.recenterTimeline(); 
		}
		return false; 
	}
	
	// snap selected event to grid
	public final void snapSelected() {
		// Reads the time at the marker's current centre and applies the same snap, past push and
		// one-minute collision rules as dragEvent, but neither rechecks the past nor recomputes
		// position or saves.
		Calendar cc = TimelineView.timeAt(selectedEvent.getCenterY()-98-TimelineView.headerOffset); 
    	
    	int snap = cc.get(Calendar.MINUTE)%TimelineView.intervalMinutes; 
    	if (snap < TimelineView.intervalMinutes*0.5) {
    		cc.add(Calendar.MINUTE, -snap); 
    	} else if (snap >= TimelineView.intervalMinutes*0.5) {
    		cc.add(Calendar.MINUTE, TimelineView.intervalMinutes-snap);
    	}   
    	
    	// move past times into the future
    	if (cc.getTimeInMillis() < System.currentTimeMillis()) {
    		cc.add(Calendar.MINUTE, TimelineView.intervalMinutes); 
    	}  	
    	
    	Iterator iterator = events.iterator(); 
		while (iterator.hasNext()) {
			TrackerMarker tracker = (TrackerMarker) iterator.next();	
    		if (tracker != selectedEvent) {
        		if (Math.abs(tracker.calendar.getTimeInMillis()-cc.getTimeInMillis()) < 60000) {
        			// keep the previous time if another event is already there
        			cc = selectedEvent.calendar; 
        		} 
    		}
    	}
    	
    	selectedEvent.calendar = cc; 
    	touchController.setTime(cc);
	}
	
	// commit the selection to dataSource
	public final void commitSelection() { 
		// An existing event at exactly this time cancels the add and hides the placeholder.
		if (selectedEvent == newEvent) { // create new event
			Iterator iterator = events.iterator(); 
			while (iterator.hasNext()) {
				TrackerMarker tracker = (TrackerMarker) iterator.next();
				if (tracker.calendar.equals(newEvent.calendar)) {
					selectedEvent.hide(false); // hide the new event
					selectedEvent = null; 
					return; 
				}
			}
          
			ContentValues values = new ContentValues(); 
		    values.put("color", newEvent.colorIndex);
		    values.put("icon", newEvent.iconIndex);
		    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	values.put("event_date", simpleDateFormat.format(newEvent.calendar.getTime()));
            values.put("description", newEvent.text); 

            TimelineDatabase mDbHelper = new TimelineDatabase(getContext()); 
            SQLiteDatabase db = mDbHelper.getWritableDatabase(); 
            // insert returns the new row id, or -1 on error; the marker is built with that value.
            long id = db.insert("tracker", null, values); 
            db.close(); 
            mDbHelper.close(); 

        	// create the new entity in memory
        	TrackerMarker tracker = new TrackerMarker(getContext(), id, newEvent.colorIndex, newEvent.iconIndex);
        	tracker.calendar.setTime(newEvent.calendar.getTime());
        	tracker.text = newEvent.text; 
       		events.add(tracker); 
        	tracker.addTo(this);	
            tracker.computePosition();
            // Placed where the placeholder sits, as in addEvent.
            tracker.setMarkerY(98+TimelineView.headerOffset+TimelineView.scrollOffset+newEvent.position);	
            
            // reset the new event object
            newEvent.text = "";
            refreshEvents();
           	AlarmReceiver.scheduleNextAlarm(getContext()); 
            selectedEvent.hide(false); // hide the new event
		} else { // modify a tracker and close	
			// Editing path saves the row and re-shows the existing marker.
			saveSelectedEvent();
			selectedEvent.show(true); 
		}
		selectedEvent = null; 		
	}

	// cancel selection
	public final void cancelSelection() {
		// Requires an active selection: a null selectedEvent reaches show(true) and throws
		// NullPointerException.
		if (selectedEvent != newEvent) { 
    		selectedEvent.show(true); 
   		} else selectedEvent.hide(false); 
		selectedEvent = null; 
	}
}
