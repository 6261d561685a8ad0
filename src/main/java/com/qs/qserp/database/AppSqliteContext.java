/*
 * Redirects database lookups by name. getDatabasePath maps a name to a file in the storage folder
 * and creates the folder first if needed. Both openOrCreateDatabase overloads open that file
 * directly by path.
 */
package com.qs.qserp.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.qs.qserp.AppApplication;

import java.io.File;

/**
 * Context for the app database: database files live in AppApplication.DATA_STORAGE_PATH (the
 * app's folder on external storage) instead of the app's private databases folder.
 */
public class AppSqliteContext extends ContextWrapper {

    public AppSqliteContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(AppApplication.DATA_STORAGE_PATH);
        if (!dir.exists()) {
            // Creates any missing parent folders too, so the first open on a fresh install finds a
            // folder to put the file in.
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode argument is not used, because the file is opened by path and not through the
        // base context.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
