// Stand-in for the companion screen reader's user provider (content://voiceback.example/user.db), which is part of
// the companion app and not of this project: it holds the signed-in user as one JSON row (column user_info_json), the
// form UserDetailsSync copies into the IME's UserSession. It starts empty (no user signed in); a test or the start
// command registers it with Robolectric.buildContentProvider(UserProvider.class).create(UserProvider.AUTHORITY) and
// inserts the user it plays, replacing any earlier one.
package com.wellelor.voiceback;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class UserProvider extends ContentProvider {
    public static final String AUTHORITY = "voiceback.example";
    public static final String COLUMN = "user_info_json";

    private String userJson;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN});
        if (userJson != null) {
            cursor.addRow(new Object[]{userJson});
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        userJson = values.getAsString(COLUMN);
        return uri;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        userJson = values.getAsString(COLUMN);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = userJson == null ? 0 : 1;
        userJson = null;
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
