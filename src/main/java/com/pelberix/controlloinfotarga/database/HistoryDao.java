/*
 * Reads and writes rows of the History table through a DatabaseHelper created for each instance,
 * and each method opens the database only when it is called. A SQLiteException thrown by the
 * query, the insert or either delete is caught and dropped, so the query then returns null and the
 * deletes return false.
 */
package com.pelberix.controlloinfotarga.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class HistoryDao {

    private DatabaseHelper dbHelper;

    public HistoryDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public Cursor queryHistory(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Rows are ordered by _id descending, so with the autoincrement key the newest entry
            // comes first. A null selection returns every row, and if the query throws, the cursor
            // stays null. The caller owns and closes the cursor.
            cursor = db.query("History", null, selection, selectionArgs, null, null, "_id DESC", null);
        } catch (SQLiteException e) {

        }
        return cursor;
    }

    public void insertEntry(String targa, String tipo, long timestamp, int stolen, int insured) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("targa", targa);
        contentValues.put("tipo", tipo);
        contentValues.put("timestamp", timestamp);
        contentValues.put("rubata", stolen);
        contentValues.put("assicurata", insured);
        try {
            database.insert("History", null, contentValues);
        } catch (SQLiteException e) {
        }
    }

    public boolean deleteAll() {
        boolean deleted = false;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            // A null where clause deletes every row, and the result is false when the table was
            // already empty, because zero rows were removed.
            int result = database.delete("History", null, null);
            if (result > 0) {
                deleted = true;
            }
        } catch (SQLiteException e) {
        }
        return deleted;
    }

    public boolean deleteById(long recordId) {
        boolean deleted = false;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            // The id is bound as a parameter, and false means no row had that id.
            int result = database.delete("History", "_id=?", new String[]{Long.toString(recordId)});
            if (result > 0) {
                deleted = true;
            }
        } catch (SQLiteException e) {
        }
        return deleted;
    }
}
