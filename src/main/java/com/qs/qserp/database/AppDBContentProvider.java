/*
 * Serves a SQLite database to other components through four content URIs, one per table name under
 * AppDatabase.AUTHORITY. Every operation first resolves the URI with getTable, then runs the
 * matching SQLiteDatabase call on the helper built in onCreate, so onCreate must have run before
 * any query or write. query registers the returned cursor on the request URI, and the write
 * methods notify that same URI, so cursors opened through query hear about later changes.
 * Unmatched URIs run no SQL and give null or 0.
 */
package com.qs.qserp.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class AppDBContentProvider extends ContentProvider {

    /**
     * Shared by all provider instances and filled once in the static block; it matches only the
     * bare table-name path, so a URI with an appended row id, like the ones insert returns, gives
     * NO_MATCH.
     */
    private static UriMatcher uriMatcher;
    private AppDBHelper dataHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AppDatabase.AUTHORITY, AppDatabase.TABLE_CHATROOM.base.TABLE_NAME, AppDatabase.TABLE_CHATROOM.CODE);
        uriMatcher.addURI(AppDatabase.AUTHORITY, AppDatabase.TABLE_CHAT_MESSAGE.base.TABLE_NAME, AppDatabase.TABLE_CHAT_MESSAGE.CODE);
        uriMatcher.addURI(AppDatabase.AUTHORITY, AppDatabase.TABLE_ROSTER.base.TABLE_NAME, AppDatabase.TABLE_ROSTER.CODE);
        uriMatcher.addURI(AppDatabase.AUTHORITY, AppDatabase.TABLE_ROOM_ROSTER.base.TABLE_NAME, AppDatabase.TABLE_ROOM_ROSTER.CODE);
    }

    public AppDatabase.BaseTable getTable(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case AppDatabase.TABLE_ROSTER.CODE:
                return AppDatabase.TABLE_ROSTER.base;
            case AppDatabase.TABLE_ROOM_ROSTER.CODE:
                return AppDatabase.TABLE_ROOM_ROSTER.base;
            case AppDatabase.TABLE_CHATROOM.CODE:
                return AppDatabase.TABLE_CHATROOM.base;
            case AppDatabase.TABLE_CHAT_MESSAGE.CODE:
                return AppDatabase.TABLE_CHAT_MESSAGE.base;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        dataHelper = new AppDBHelper(new AppSqliteContext(getContext()));
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dataHelper.getReadableDatabase();
        AppDatabase.BaseTable table = getTable(uri);
        Cursor cursor = null;
        if (table != null) {
            // No group-by or having clause is passed, so callers can only filter, project and
            // sort.
            cursor = db.query(table.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (cursor != null) {
            // Uses the request URI, the same one insert, delete and update notify, so the cursor
            // is told when that table changes through this provider.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        AppDatabase.BaseTable table = getTable(uri);
        String type = null;
        if (table != null) {
            // The authority and table name are joined with no separator, and every matched table
            // reports a directory type.
            type = "vnd.android.cursor.dir/vnd." + AppDatabase.AUTHORITY + table.TABLE_NAME;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dataHelper.getWritableDatabase();

        AppDatabase.BaseTable table = getTable(uri);
        Uri insertUri = null;
        if (table != null) {
            // ids below 1 are dropped so the database assigns one
            if (values.containsKey(AppDatabase._ID)) {
                if (values.getAsInteger(AppDatabase._ID) < 1) {
                    values.remove(AppDatabase._ID);
                }
            }
            long id = db.insert(table.TABLE_NAME, null, values);
            insertUri = Uri.parse(AppDatabase.CONTENT_URI + "/" + table.TABLE_NAME + "/" + id);
        }
        // Notifies the request URI rather than insertUri, and does so even when the table was not
        // matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return insertUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dataHelper.getWritableDatabase();
        AppDatabase.BaseTable table = getTable(uri);
        int result = 0;
        if (table != null) {
            result = db.delete(table.TABLE_NAME, selection, selectionArgs);
        }
        // Observers are notified whatever the number of deleted rows, including 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dataHelper.getWritableDatabase();
        AppDatabase.BaseTable table = getTable(uri);
        int result = 0;
        if (table != null) {
            result = db.update(table.TABLE_NAME, values, selection, selectionArgs);
        }
        // Unlike insert and delete, observers hear nothing when no row changed.
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;

    }
}
