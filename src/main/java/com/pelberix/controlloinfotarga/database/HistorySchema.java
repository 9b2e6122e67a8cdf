/*
 * Holds the DDL for the History table. createTable defines an autoincrement _id plus five non-null
 * columns, and upgradeTable discards the old table and rebuilds it empty, whatever the old and new
 * versions are.
 */
package com.pelberix.controlloinfotarga.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class HistorySchema {

    public static void createTable (SQLiteDatabase database){
        database.execSQL("CREATE table " + "History" +
                "(_id INTEGER primary key autoincrement, " +
                "targa TEXT not null, " +
                "tipo TEXT not null, " +
                "timestamp INTEGER not null," +
                "rubata INTEGER not null," +
                "assicurata INTEGER not null);");
    }

    public static void upgradeTable (SQLiteDatabase database, int oldVersion, int newVersion){
        Log.w(HistorySchema.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when the table is absent, so the recreate below is
        // not blocked by a missing table.
        database.execSQL("DROP TABLE IF EXISTS " + "History");
        createTable(database);
    }
}
