/*
 * Stores clipboard records in a SQLite table named clip_records and exposes them through content
 * URIs, either the whole collection or one row by numeric id. Each of query, insert, delete and
 * update first matches the URI against URI_MATCHER and returns null or 0 on a mismatch or an
 * unparsable id. Only then does it open the shared database lazily through ensureDatabase.
 * Successful writes call notifyChange on the incoming URI so observers registered on it can
 * refresh. The one database handle lives in a field until shutdown closes it.
 */
package com.wellelor.input_sogou.clip.local;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import l.k;

/**
 * 剪切列表的ContentProvider，负责持久化存储数据，并提供UI的更新机制
 */
public class ClipRecordProvider extends ContentProvider {
    /**
     * Must match the authority this provider is registered under, since URI_MATCHER and
     * CONTENT_URI are both built from it.
     */
    public static final String AUTHORITY = "com.wellelor.input_sogou.providers.ClipRecordProvider";
    public static final String PATH = "cliprecords";

    public static final Uri CONTENT_URI = new Uri.Builder()
            .scheme("content")
            .authority(AUTHORITY)
            .path(PATH)
            .build();

    public static final int CODE_RECORDS = 1;
    public static final int CODE_RECORD_ID = 2;

    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Registers the collection path as code 1 and the path plus "/#" (any run of digits) as
        // code 2, so .../cliprecords/42 maps to CODE_RECORD_ID.
        URI_MATCHER.addURI(AUTHORITY, CONTENT_URI.getPath(), CODE_RECORDS);
        URI_MATCHER.addURI(AUTHORITY, CONTENT_URI.getPath() + "/#", CODE_RECORD_ID);
    }

    /**
     * Null until the first operation needs it, then shared by every later call.
     */
    public SQLiteDatabase database;

    /**
     * 防止操作库前为空，如果为空则进行初始化
     */
    public final void ensureDatabase() {
        // Locking on the provider lets concurrent binder threads create the helper at most once,
        // so they share a single writable connection.
        synchronized (this) {
            if (database == null) {
                database = new RecordDbHelper(getContext()).getWritableDatabase();
            }
        }
    }

    /**
     * 拼接条件
     */
    public final String combineSelection(String selection, String newSelection) {
        if (TextUtils.isEmpty(newSelection)) {
            return selection;
        }
        if (TextUtils.isEmpty(selection)) {
            return newSelection;
        }

        // Example: selection "text LIKE ?" and newSelection "_id = 7" give "(_id = 7) AND (text
        // LIKE ?)", and the caller's arguments still bind to the placeholders in its own part.
        return String.format(Locale.ROOT, "(%s) AND (%s)", newSelection, selection);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is created on first access by ensureDatabase.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri == null) {
            return null;
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("clip_records");

        switch (URI_MATCHER.match(uri)) {
            case CODE_RECORDS:
                if (TextUtils.isEmpty(sortOrder)) {
                    // Without an explicit order, the whole list comes back sorted by ascending
                    // _id.
                    sortOrder = "_id";
                }
                break;
            case CODE_RECORD_ID:
                int id;
                try {
                    // The matcher guarantees digits, but a value beyond int range still throws,
                    // which is answered with null.
                    id = Integer.parseInt(uri.getLastPathSegment());
                } catch (NumberFormatException e) {
                    return null;
                }
                // The id condition is kept in the builder and ANDed with the caller's selection
                // when the query runs.
                queryBuilder.appendWhere(String.format(Locale.ROOT, "%s = %d", "_id", id));
                break;
            default:
                return null;
        }
        ensureDatabase();
        return queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri == null) {
            return null;
        }
        switch (URI_MATCHER.match(uri)) {
            case CODE_RECORDS:
                break;
            default:
                return null;
        }
        ensureDatabase();
        if (values == null) {
            return null;
        }
        // Callers may not choose the row id; SQLite assigns it and the new id comes back in the
        // result URI.
        if (values.containsKey("_id")) {
            return null;
        }
        long id = database.insert("clip_records", null, values);
        // SQLiteDatabase.insert returns -1 on failure, so no URI and no change notification are
        // produced.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Example: a new row id 15 yields .../cliprecords/15, which matches CODE_RECORD_ID for
        // later calls.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return 0;
        }
        switch (URI_MATCHER.match(uri)) {
            case CODE_RECORDS:
                break;
            case CODE_RECORD_ID:
                ensureDatabase();
                int id;
                try {
                    id = Integer.parseInt(uri.getLastPathSegment());
                } catch (NumberFormatException e) {
                    return 0;
                }
                // Narrows the caller's selection to one row, so deleting .../cliprecords/5 removes
                // at most row 5; a null selection on the collection URI deletes every row.
                selection = combineSelection(selection, String.format(Locale.ROOT, "%s = %d", "_id", id));
                break;
            default:
                return 0;
        }
        ensureDatabase();
        int count = database.delete("clip_records", selection, selectionArgs);
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri == null) {
            return 0;
        }
        switch (URI_MATCHER.match(uri)) {
            case CODE_RECORDS:
                break;
            case CODE_RECORD_ID:
                ensureDatabase();
                int id;
                try {
                    id = Integer.parseInt(uri.getLastPathSegment());
                } catch (NumberFormatException e) {
                    return 0;
                }
                selection = combineSelection(selection, String.format(Locale.ROOT, "%s = %d", "_id", id));
                break;
            default:
                return 0;
        }
        ensureDatabase();
        // As with delete, an id URI limits the update to that single row.
        int count = database.update("clip_records", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public void shutdown() {
        // The field stays null if no operation ever ran, so there may be nothing to close.
        if (database != null) {
            database.close();
        }
    }

    /**
     * Opens clip_records.db at version 1 and hands the raw database to k.a on creation and to k.b,
     * with both versions, on upgrade.
     */
    public static final class RecordDbHelper extends SQLiteOpenHelper {
        public static final int DATABASE_VERSION = 1;
        public static final String DATABASE_NAME = "clip_records.db";

        public RecordDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            k.a(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            k.b(db, oldVersion, newVersion);
        }
    }
}
