/*
 * Base for database helpers: the SQLite open helper calls onCreate for a new file and onUpgrade
 * when the stored version is older than the one asked for, and each hands its database straight to
 * the subclass's createTables or upgradeTables. Subclasses can probe an existing schema with
 * tableExists and columnExists, both of which run a lookup query through hasRow.
 */
package com.brabelio.lib.util;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 数据库帮助基类: opening a new file hands on to createTables, opening an older version to
 * upgradeTables.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeTables(db, oldVersion, newVersion);
    }

    public abstract void createTables(SQLiteDatabase db);

    public abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    // SQLite compares table and column names without regard to case, so these do too.
    protected boolean tableExists(SQLiteDatabase db, String table) {
        return hasRow(db, "SELECT 1 FROM sqlite_master WHERE type = ? AND name = ? COLLATE NOCASE", "table", table);
    }

    protected boolean columnExists(SQLiteDatabase db, String table, String column) {
        return hasRow(db, "SELECT 1 FROM pragma_table_info(?) WHERE name = ? COLLATE NOCASE", table, column);
    }

    private static boolean hasRow(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            // moveToFirst is true only when the query returned at least one row; the finally
            // closes the cursor on both outcomes and also if moveToFirst throws.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
