/*
 * Serves queries and inserts from an in-memory SQLite database, with the table picked by the first
 * path segment of each URI. onCreate builds the three tables before any call, and delete, update
 * and getType answer without touching any data.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test helper: the phone's contacts as an in-memory database with the raw_contacts, data and
 * groups tables and the columns the import reads and the old export to contacts writes.
 */
public class FakeContactsProvider extends ContentProvider {
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        // create(null) makes a database held only in memory, which lasts as long as this provider.
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id TEXT, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER DEFAULT 0, display_name TEXT, starred INTEGER)");
        mDatabase.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id TEXT, contact_id TEXT, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT,"
                + " data15 BLOB, is_primary INTEGER, is_super_primary INTEGER)");
        mDatabase.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0,"
                + " sync1 TEXT, sync3 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDatabase.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the given URI; SQLiteDatabase.insert returns -1 on
        // failure, and that -1 then ends the returned URI.
        return Uri.withAppendedPath(uri, String.valueOf(mDatabase.insert(uri.getPathSegments().get(0), null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
