/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase, not the library
 * itself: SQLCipher's native library is built for Android only and cannot load on the JVM where
 * Robolectric runs. It holds only the members this project calls and hands each on to
 * android.database.sqlite.SQLiteDatabase. It provides no encryption (see SQLiteOpenHelper).
 */
package net.sqlcipher.database;

import android.database.Cursor;

public class SQLiteDatabase {

    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }
}
