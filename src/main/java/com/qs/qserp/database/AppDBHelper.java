/*
 * Creates and versions the app's SQLite file, named by AppDatabase.DB_NAME at version DB_VERSION.
 * On first open SQLiteOpenHelper calls onCreate, which builds the four tables in their current
 * layout. When the stored version is lower, it calls onUpgrade, which hands the step to
 * UpgradeHelper. The schema therefore has two paths that must agree: a fresh install gets every
 * column here, while an older file gets its new columns only through UpgradeHelper. onCorruption
 * only logs the result of an integrity check.
 */
package com.qs.qserp.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.orhanobut.logger.Logger;

public class AppDBHelper extends SQLiteOpenHelper implements DatabaseErrorHandler {

    public AppDBHelper(Context context) {
        // The null cursor factory means the default cursors are used.
        super(context, AppDatabase.DB_NAME, null, AppDatabase.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table uses the BaseColumns _id as an AUTOINCREMENT key, so SQLite never reuses the
        // id of a deleted row; the provider relies on this by stripping _id values below 1 before
        // insert.
        db.execSQL(String.format("create table %s(%s  integer primary key autoincrement,%s text, %s text, %s text, %s integer)",
                AppDatabase.TABLE_CHATROOM.base.TABLE_NAME,
                AppDatabase._ID,
                AppDatabase.TABLE_CHATROOM.COLUMN.roomid,
                AppDatabase.TABLE_CHATROOM.COLUMN.roomname,
                AppDatabase.TABLE_CHATROOM.COLUMN.fromuser,
                AppDatabase.TABLE_CHATROOM.COLUMN.isGroup));

        db.execSQL(String.format("create table %s(%s  integer primary key autoincrement,%s integer, %s integer, %s text)",
                AppDatabase.TABLE_ROOM_ROSTER.base.TABLE_NAME,
                AppDatabase._ID,
                AppDatabase.TABLE_ROOM_ROSTER.COLUMN.roomid,
                AppDatabase.TABLE_ROOM_ROSTER.COLUMN.rosterid,
                AppDatabase.TABLE_ROOM_ROSTER.COLUMN.nickname));

        db.execSQL(String.format("create table %s(%s  integer primary key autoincrement,%s text, %s text)",
                AppDatabase.TABLE_ROSTER.base.TABLE_NAME,
                AppDatabase._ID,
                AppDatabase.TABLE_ROSTER.COLUMN.rosterid,
                AppDatabase.TABLE_ROSTER.COLUMN.name));

        // Types pair with columns by position: content through fileName are text, fileSize
        // integer, latitude and longitude real, and error text, retry_count integer last; the 20
        // placeholders after _id must stay in step with the 20 column arguments.
        db.execSQL(String.format("create table %s(%s  integer primary key autoincrement,%s text,%s text,%s text,%s text,%s integer,%s text,%s integer,%s real,%s real,%s text,%s integer,%s integer,%s text,%s text,%s text,%s integer,%s integer,%s text,%s text,%s integer)",
                AppDatabase.TABLE_CHAT_MESSAGE.base.TABLE_NAME,
                AppDatabase._ID,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.content,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.createtime,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.fileData,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.fileName,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.fileSize,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.fromUser,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.isGroup,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.latitude,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.longitude,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.serialid,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.status,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.timeLen,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.timeReceive,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.timeSend,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.toUser,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.type,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.chatroomid,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.sendername,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.error,
                AppDatabase.TABLE_CHAT_MESSAGE.COLUMN.retry_count));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reached when the stored version is below DB_VERSION, e.g. a version 1 file opened by
        // code at version 2 logs "onUpgrade:1--->2".
        Logger.d("onUpgrade:" + oldVersion + "--->" + newVersion);
        UpgradeHelper.upgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        // Runs SQLite's integrity check and logs the outcome; the file is neither deleted nor
        // reopened here.
        if (dbObj.isDatabaseIntegrityOk()) {
            Log.d(this.getClass().getSimpleName(), "onCorruption SQLiteDatabase is OK");
        } else {
            Log.e(this.getClass().getSimpleName(), "onCorruption SQLiteDatabase is error");
        }
    }
}
