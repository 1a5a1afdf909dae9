/*
 * Opens the "timeline" database at version 1 and, when the database is first created, builds the
 * tracker table that AlarmReceiver queries by id and event_date.
 */
package com.cyrilin.widget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class TimelineDatabase extends SQLiteOpenHelper {
  public TimelineDatabase(Context context) {
    super(context, "timeline", null, 1);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    // When an insert omits them, status defaults to 0 and updated_date to SQLite's current date.
    db.execSQL("CREATE TABLE tracker (id INTEGER PRIMARY KEY AUTOINCREMENT, color INTEGER, icon INTEGER, "
            + "event_date DATE, description TEXT, status INTEGER DEFAULT 0, "
            + "updated_date DATE DEFAULT CURRENT_DATE);");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
