/*
 * Keeps one pending alarm for the earliest tracker row whose event_date is after now, and posts a
 * notification when that alarm fires. scheduleNextAlarm finds that row and sets an AlarmManager
 * broadcast back to this receiver, with the row id as an extra. onReceive loads the row, notifies
 * if its time has come, clears nextAlarm and reschedules, so each firing leads to the next event.
 * nextAlarm is static state shared by both methods and lasts only as long as the process.
 */
package com.cyrilin.widget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrilin.R;
import com.cyrilin.TimelineActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Time of the alarm last recorded; null forces the next scheduleNextAlarm call to set an
	 * alarm.
	 */
	public static Calendar nextAlarm = null;

	public static void scheduleNextAlarm(Context context) {
		Calendar updatedCalendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimelineDatabase dbHelper = new TimelineDatabase(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Compares event_date as text: the fixed-width "yyyy-MM-dd HH:mm:ss" form puts the largest
		// unit first, so string order matches time order. Sorting ascending with limit "1" returns
		// only the nearest future event.
		Cursor timelineCursor = db.query(true, "tracker", new String[] { "id",
				"event_date" }, "event_date > '"
				+ dateFormat.format(updatedCalendar.getTime()) + "'", null,
				null, null, "event_date", "1");
		final int ID_IND = 0;
		final int DATE_IND = 1;
		long alarmId = -1;
		// At most one row arrives; if its date fails to parse, alarmId stays -1 and nothing is
		// scheduled.
		while (timelineCursor.moveToNext()) {
			try {
				Date date = dateFormat.parse(timelineCursor.getString(DATE_IND));
				updatedCalendar.setTime(date);
				alarmId = timelineCursor.getLong(ID_IND);
			} catch (ParseException e) {
				continue;
			}
		}
		timelineCursor.close();
		db.close();
		dbHelper.close();

		if (alarmId != -1) {
			// An alarm is set only when none is recorded or the found event comes earlier. Request
			// code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so set() replaces the
			// earlier alarm instead of adding a second one.
			if (nextAlarm == null || nextAlarm.after(updatedCalendar)) {
				Intent intent = new Intent(context, AlarmReceiver.class);
				intent.putExtra("id", alarmId);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, updatedCalendar.getTimeInMillis(), pendingIntent);
			}
			nextAlarm = updatedCalendar;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final long alarmId = intent.getExtras().getLong("id");

		TimelineDatabase dbHelper = new TimelineDatabase(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor timelineCursor = db.query(true, "tracker", new String[] { "icon",
				"description", "event_date" }, "id = " + alarmId, null, null,
				null, null, null);
		final int ICON_INDEX = 0;
		final int DESC_INDEX = 1;
		final int DATE_INDEX = 2;
		int iconId = -1;
		String description = "";
		Date eventDate = null;
		// A missing row leaves eventDate null, so no notification is posted and only the
		// rescheduling below runs.
		while (timelineCursor.moveToNext()) {
			try {
				iconId = timelineCursor.getInt(ICON_INDEX);
				description = timelineCursor.getString(DESC_INDEX);
				eventDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timelineCursor
						.getString(DATE_INDEX));
			} catch (ParseException e) {
				// Releases the cursor and database before the early return and still calls
				// scheduleNextAlarm.
				timelineCursor.close();
				db.close();
				dbHelper.close();
				scheduleNextAlarm(context);
				return;
			}
		}
		timelineCursor.close();
		db.close();
		dbHelper.close();

		long systemTime = System.currentTimeMillis();
		// Only an event whose time has passed is notified; a row dated in the future is skipped.
		if (eventDate != null && eventDate.getTime() <= systemTime) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification;
			Bitmap iconBitmap;
			// Icon indices 0 to 4 follow the order SaveClickListener stores; any other value, such
			// as -1 when no icon was chosen, gets the launcher icon.
			switch (iconId) {
  case 0:
				iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_task);
				break;
  case 1:
				iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_phone);
				break;
  case 2:
				iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_location);
				break;
  case 3:
				iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_reminder);
				break;
  case 4:
				iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_time);
				break;
  default:
				iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				break;
			}

			Intent notificationIntent = new Intent(context, TimelineActivity.class);
			notificationIntent.putExtra("id", alarmId);
			// Using the row id as request code gives each event its own PendingIntent, so
			// FLAG_UPDATE_CURRENT does not overwrite another event's "id" extra.
			PendingIntent contentIntent = PendingIntent.getActivity(context, (int) alarmId, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification = new Notification.Builder(context)
					.setContentTitle("TheTimeline").setContentText(description)
					.setSmallIcon(R.drawable.small_icon)
					.setLargeIcon(iconBitmap)
					.setDefaults(Notification.DEFAULT_ALL).setOnlyAlertOnce(false)
					.setAutoCancel(false).setOngoing(false)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(contentIntent)
					.getNotification();

			// Using the row id as the notification id means a repeat for one event replaces its
			// notification, while different events stack.
			notificationManager.notify((int) alarmId, notification);
		}

		// Clearing nextAlarm makes scheduleNextAlarm set the following event without comparing it
		// to the alarm that just fired.
		nextAlarm = null;
		scheduleNextAlarm(context);
	}
}
