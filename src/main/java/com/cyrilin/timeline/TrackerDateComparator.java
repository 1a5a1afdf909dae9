/*
 * Orders tracker markers by calendar, newest first: a marker earlier than another sorts after it.
 */
package com.cyrilin.timeline;

import com.cyrilin.timeline.alarm.TrackerMarker;

import java.util.Comparator;

final class TrackerDateComparator implements Comparator {
    @Override
    public final int compare(Object obj1, Object obj2) {
        TrackerMarker marker1 = (TrackerMarker) obj1;
        TrackerMarker marker2 = (TrackerMarker) obj2;
        // Equal calendars give 0; e.g. a Monday marker compared with a Tuesday one returns 1.
        return marker1.calendar.equals(marker2.calendar) ? 0 : marker1.calendar.before(marker2.calendar) ? 1 : -1;
    }
}
