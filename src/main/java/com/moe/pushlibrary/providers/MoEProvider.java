/*
 * Generic content provider: each subclass passes a table name and column definitions, and query,
 * insert, update and delete then run on that one table. onCreate only sets up the helper for a
 * database file named after the table, so it must run before any other call; Android does this
 * before serving requests. A URI with a second path segment narrows every operation to one row:
 * "_id = ?" is added to the caller's selection, with that segment as its argument.
 */
package com.moe.pushlibrary.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * One SQLite table (in its own database file) behind content://&lt;package&gt;.moe.&lt;table&gt;/&lt;table&gt;;
 * /&lt;table&gt;/&lt;_id&gt; addresses one row, the query parameter "limit" limits a query.
 */
public abstract class MoEProvider extends ContentProvider {
    private final String table;
    private final String columns;
    private SQLiteOpenHelper helper;

    /**
     * Package-private, so only subclasses in this package supply the table name and SQL column
     * list. Both go into the CREATE TABLE statement unescaped.
     */
    MoEProvider(String table, String columns) {
        this.table = table;
        this.columns = columns;
    }

    static Uri contentUri(Context context, String table) {
        return Uri.parse("content://" + context.getPackageName() + ".moe." + table + "/" + table);
    }

    @Override
    public boolean onCreate() {
        // Database version 1, with one file per table, e.g. moe_inbox.db. SQLiteOpenHelper opens
        // the file only on the first getReadableDatabase or getWritableDatabase call, so onCreate
        // here does no disk work.
        helper = new SQLiteOpenHelper(getContext(), "moe_" + table + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _id is put first in every table, so single-row URIs and
                // ContentUris.withAppendedId always have a key to address.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Any version change drops the table with all its rows and recreates it empty.
                db.execSQL("DROP TABLE IF EXISTS " + table);
                onCreate(db);
            }
        };
        return true;
    }

    /**
     * E.g. /inbox/7 with selection "msg_type = 1" gives "(msg_type = 1) AND (_id = ?)". A null or
     * empty selection gives just "_id = ?".
     */
    private static String rowSelection(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    /**
     * Appends the last path segment, e.g. "7", after the caller's own arguments, so it binds to
     * the trailing _id placeholder.
     */
    private static String[] rowArgs(Uri uri, String[] args) {
        return uri.getPathSegments().size() > 1 ? DatabaseUtils.appendSelectionArgs(args, new String[]{uri.getLastPathSegment()}) : args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The "limit" query parameter goes straight into SQLite's LIMIT. Without it the value is
        // null and all matching rows come back.
        return helper.getReadableDatabase().query(table, projection, rowSelection(uri, selection), rowArgs(uri, selectionArgs),
                null, null, sortOrder, uri.getQueryParameter("limit"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, such as a UNIQUE conflict, so the returned
        // URI then ends in /-1.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table, values, rowSelection(uri, selection), rowArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table, rowSelection(uri, selection), rowArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // E.g. .../inbox gives vnd.android.cursor.dir/inbox, and .../inbox/7 gives
        // vnd.android.cursor.item/inbox.
        return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + table;
    }
}
