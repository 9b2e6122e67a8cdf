/*
 * Opens the app's SQLite database "infodb" at schema version 1. Creating and upgrading the History
 * table are both handed to HistorySchema, so its definition is kept in one place.
 */
package com.pelberix.controlloinfotarga.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "infodb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        HistorySchema.createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        HistorySchema.upgradeTable(sqLiteDatabase, oldVersion, newVersion);
    }
}
