// Stand-in for the companion screen reader's settings provider (content://com.wellelor.voiceback.BaoyiProvider/settings),
// which is part of the companion app and not of this project. It keeps name/value rows (tts_engine, speed_ratio,
// tts_third_speecd, tts_low_latency, audio_focus, use_accessibility_stream, jni_status, ...) in an in-memory SQLite
// table, starting empty, so every reader gets its own default until a value is inserted. Tests and the start command
// register it with Robolectric.buildContentProvider(BaoyiProvider.class).create(BaoyiProvider.AUTHORITY).
package com.wellelor.voiceback;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class BaoyiProvider extends ContentProvider {
    public static final String AUTHORITY = "com.wellelor.voiceback.BaoyiProvider";
    public static final String TABLE = "settings";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, value TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A row with a name already present replaces it. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, values.getAsString("name"));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
