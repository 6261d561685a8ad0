/*
 * Migrates a version 1 database to version 2. The migration gives the chat message table its error
 * and retry_count columns and renumbers four status values. Any other version pair falls through
 * and leaves the schema unchanged.
 */
package com.qs.qserp.database;

import android.database.sqlite.SQLiteDatabase;

public class UpgradeHelper {
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            upgradeFrom1To2(db, oldVersion, newVersion);
        }
    }

    public static void upgradeFrom1To2(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Repeats the guard so that a direct call with another old version does nothing.
        if (oldVersion != 1) {
            return;
        }

        // Rows that already exist get NULL in both new columns.
        db.execSQL(String.format("alter table %s add column %s text",
                AppDatabase.TABLE_CHAT_MESSAGE.base.TABLE_NAME,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.error));

        db.execSQL(String.format("alter table %s add column %s integer",
                AppDatabase.TABLE_CHAT_MESSAGE.base.TABLE_NAME,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.retry_count));

        // The status remap is 100 to 110, 101 to 120, 200 to 210 and 201 to 220. No new value
        // equals an old one being mapped, so the four updates give the same result in any order.
        db.execSQL(String.format("update %s set status=110 where status=100",
                AppDatabase.TABLE_CHAT_MESSAGE.base.TABLE_NAME));

        db.execSQL(String.format("update %s set status=120 where status=101",
                AppDatabase.TABLE_CHAT_MESSAGE.base.TABLE_NAME));

        db.execSQL(String.format("update %s set status=210 where status=200",
                AppDatabase.TABLE_CHAT_MESSAGE.base.TABLE_NAME));

        db.execSQL(String.format("update %s set status=220 where status=201",
                AppDatabase.TABLE_CHAT_MESSAGE.base.TABLE_NAME));
    }
}
