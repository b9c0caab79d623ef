package l;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema of the local clip history (table clip_records of ClipRecordProvider): the record id,
 * the clipped text and the time it was clipped, in milliseconds.
 */
public class k {

    public static void a(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS clip_records (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "text TEXT NOT NULL, timestamp INTEGER NOT NULL)");
    }

    public static void b(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS clip_records");
        a(db);
    }
}
