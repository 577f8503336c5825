/*
 * Creates and opens the SQLite database that holds the calllog table, which has an
 * auto-incremented _id and columns for name, date, number, type and duration.
 */
package com.alvitec.dialer.calllog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CallLogDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "com.cks.tab";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_CREATE_CALL_LOGS =
        "CREATE TABLE IF NOT EXISTS calllog" +
        " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
        "name TEXT," +
        "date INTEGER," +
        "number TEXT," +
        "type INTEGER," +
        "duration INTEGER" +
        ");";

    public CallLogDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_CALL_LOGS);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when DATABASE_VERSION rises; IF NOT EXISTS makes it do nothing to an existing
        // table, whose rows and columns stay as they were.
        db.execSQL(DATABASE_CREATE_CALL_LOGS);
    }
}
