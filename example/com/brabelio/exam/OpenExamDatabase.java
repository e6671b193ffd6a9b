package com.brabelio.exam;

import android.database.Cursor;

import com.brabelio.exam.utils.ExamDatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does an app's part: opens the database file named by -Ddb (an absolute path) at -Dversion,
 * which creates or upgrades it, then prints its version and every table and index.
 * mvn -q test -Dtest=OpenExamDatabase -Ddb=/absolute/path/exam.db -Dversion=426 -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class OpenExamDatabase {
    @Test
    public void open() {
        ExamDatabaseHelper helper = new ExamDatabaseHelper(RuntimeEnvironment.getApplication(),
                System.getProperty("db"), null, Integer.parseInt(System.getProperty("version")));
        SQLiteDatabase db = helper.getWritableDatabase("");
        print(db, "PRAGMA user_version", "user_version ");
        print(db, "SELECT type || ' ' || name FROM sqlite_master ORDER BY type, name", "");
        helper.close();
    }

    private static void print(SQLiteDatabase db, String sql, String prefix) {
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            System.out.println(prefix + cursor.getString(0));
        }
        cursor.close();
    }
}
