/*
 * Stores and reads call log rows in a local SQLite table through CallLogDbHelper. open() must run
 * before any other method, since every query, insert and delete uses the database it fetches, and
 * close() releases it. The three query methods return entries newest first and stop at 50.
 * trimToLimit keeps only the newest 500 rows, and each delete method removes every row of one call
 * kind.
 */
package com.alvitec.dialer.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

public final class CallLogDao {
    private static final String CALL_LOGS_TABLE = "calllog";
    private static final String TABLE_ID = "_id";
    private static final String TABLE_NAME = "name";
    private static final String TABLE_NUMBER = "number";
    private static final String TABLE_DURATION = "duration";
    private static final String TABLE_DATE = "date";
    private static final String TABLE_TYPE = "type";

    private static final String ORDER_BY_DATE = "date DESC";
    /**
     * Ends with the closing parenthesis that DELETE_SUB leaves open, so each delete clause forms
     * one complete subquery.
     */
    private static final String DESC_BY_DATE = ORDER_BY_DATE + " )";
    private static final String[] COLUMNS = { TABLE_ID, TABLE_NAME, TABLE_DATE, TABLE_NUMBER, TABLE_TYPE, TABLE_DURATION };
    private static final String DELETE_SUB = "_id IN (SELECT _id FROM calllog WHERE ";
    private static final String ORDER_DESC = " ORDER BY ";

    private boolean open = false;
    private CallLogDbHelper dbHelper;
    private SQLiteDatabase database;
    private final Context context;

    public CallLogDao(Context callLogContext) {
        context = callLogContext;
        dbHelper = new CallLogDbHelper(callLogContext);
    }

    /**
     * Returns this so the call can be chained after the constructor; database stays null until
     * this runs.
     */
    public final CallLogDao open() {
        database = dbHelper.getWritableDatabase();
        open = true;
        return this;
    }

    /**
     * The _id column is left out so SQLite assigns the next AUTOINCREMENT value.
     */
    public final void insert(CallLogEntry o) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TABLE_NAME, o.name);
        contentValues.put(TABLE_NUMBER, o.number);
        contentValues.put(TABLE_TYPE, o.type);
        contentValues.put(TABLE_DATE, o.date);
        contentValues.put(TABLE_DURATION, o.duration);
        database.insert(CALL_LOGS_TABLE, null, contentValues);
    }

    /**
     * Closing the helper closes the database it handed out; open() must be called again before
     * further use.
     */
    public final void close() {
        dbHelper.close();
        open = false; // data is not available when closed
    }

    public final Vector<CallLogEntry> queryAll() {
        Vector <CallLogEntry> entities = new Vector<CallLogEntry>();
        String query = "SELECT * FROM calllog ORDER BY date DESC";
        Cursor cursor = database.rawQuery(query, null);
        // moveToFirst is false on an empty table, so the loop is skipped and an empty vector is
        // returned.
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                CallLogEntry entry = new CallLogEntry();
                entry.id = cursor.getLong(cursor.getColumnIndex(TABLE_ID));
                entry.name = cursor.getString(cursor.getColumnIndex(TABLE_NAME));
                entry.number = cursor.getString(cursor.getColumnIndex(TABLE_NUMBER));
                entry.date = cursor.getLong(cursor.getColumnIndex(TABLE_DATE));
                entry.type = cursor.getInt(cursor.getColumnIndex(TABLE_TYPE));
                entry.duration = cursor.getInt(cursor.getColumnIndex(TABLE_DURATION));
                entities.add(entry);
                // Caps the result at 50 entries even when the table holds more; with fewer rows
                // the loop ends when moveToNext returns false.
                if (++i == 50) break;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entities;
    }

    public final Vector<CallLogEntry> queryDialed() {
        Vector <CallLogEntry> entities = new Vector<CallLogEntry>();
        // Dialed means outgoing calls (type 2) with a positive duration, so outgoing rows of zero
        // duration are left out.
        String query = "SELECT * FROM calllog WHERE duration > 0 AND type == 2 ORDER BY date DESC";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                if (cursor.getInt(cursor.getColumnIndex(TABLE_TYPE)) == 2) {
                    CallLogEntry entry = new CallLogEntry();
                    entry.type = cursor.getInt(cursor.getColumnIndex(TABLE_TYPE));
                    entry.id = cursor.getLong(cursor.getColumnIndex(TABLE_ID));
                    entry.name = cursor.getString(cursor.getColumnIndex(TABLE_NAME));
                    entry.number = cursor.getString(cursor.getColumnIndex(TABLE_NUMBER));
                    entry.date = cursor.getLong(cursor.getColumnIndex(TABLE_DATE));
                    entry.duration = cursor.getInt(cursor.getColumnIndex(TABLE_DURATION));
                    entities.add(entry);
                    // i counts only added rows, so at most 50 entries come back.
                    if (++i == 50) break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entities;
    }

    public final Vector<CallLogEntry> queryMissed() {
        Vector <CallLogEntry> entities = new Vector<CallLogEntry>();
        // Missed calls have type 3, and the result is capped at 50 rows the same way.
        String query = "SELECT * FROM calllog WHERE type == 3 ORDER BY date DESC";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                if (cursor.getInt(cursor.getColumnIndex(TABLE_TYPE)) == 3) {
                    CallLogEntry entry = new CallLogEntry();
                    entry.type = cursor.getInt(cursor.getColumnIndex(TABLE_TYPE));
                    entry.id = cursor.getLong(cursor.getColumnIndex(TABLE_ID));
                    entry.name = cursor.getString(cursor.getColumnIndex(TABLE_NAME));
                    entry.number = cursor.getString(cursor.getColumnIndex(TABLE_NUMBER));
                    entry.date = cursor.getLong(cursor.getColumnIndex(TABLE_DATE));
                    entry.duration = cursor.getInt(cursor.getColumnIndex(TABLE_DURATION));
                    entities.add(entry);
                    if (++i == 50) break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entities;
    }

    public final void trimToLimit() {
        // The subquery orders newest first, and in SQLite LIMIT -1 means no limit, so OFFSET 500
        // skips the newest 500 rows and selects every older one. For example, with 520 rows the 20
        // oldest are deleted, and with 500 or fewer nothing is.
        String clause = "_id IN (SELECT _id FROM calllog" + ORDER_DESC + ORDER_BY_DATE + " LIMIT -1 OFFSET " + 500 + ")";
        database.delete(CALL_LOGS_TABLE, clause, null);
    }

    public final void deleteAll() {
        database.delete(CALL_LOGS_TABLE, null, null);
    }

    public final void deleteDialed() {
        // The clause reads "_id IN (SELECT _id FROM calllog WHERE type == 2 AND duration > 0 ORDER
        // BY date DESC )". With no LIMIT, the ordering does not narrow the set, so every matching
        // row is removed.
        String clause = DELETE_SUB + "type == 2 AND duration > 0" + ORDER_DESC + DESC_BY_DATE;
        database.delete(CALL_LOGS_TABLE, clause, null);
    }

    public final void deleteReceived() {
        // Received calls are type 1; the clause is built the same way and removes every type-1
        // row.
        String clause = DELETE_SUB + "type == 1" + ORDER_DESC + DESC_BY_DATE;
        database.delete(CALL_LOGS_TABLE, clause, null);
    }

    public final void deleteMissed() {
        // Removes every type-3 row.
        String clause = DELETE_SUB + "type == 3" + ORDER_DESC + DESC_BY_DATE;
        database.delete(CALL_LOGS_TABLE, clause, null);
    }
}
