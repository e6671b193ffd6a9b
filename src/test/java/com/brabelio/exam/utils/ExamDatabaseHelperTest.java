/*
 * Checks, under Robolectric, that the exam database helper ends with the same schema whether it
 * creates a file or upgrades one. Older files are built by oldFile, which makes the current
 * schema, strips indexes, tables and columns from it and rewinds user_version so the next open
 * runs the upgrade; rows can be seeded first with insert. Every helper opened is recorded in
 * helpers and closed after the test, and schema, columns and list read results back as strings for
 * comparison.
 */
package com.brabelio.exam.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExamDatabaseHelperTest {
    private static final int CURRENT = 426;
    /**
     * Expected sqlite_master rows exactly as schema() returns them, sorted by type then name, so
     * all indexes come before all tables.
     */
    private static final List<String> SCHEMA = Arrays.asList(
            "index i_app_practice", "index i_catepid", "index i_catid", "index i_configname", "index i_favquestion",
            "index i_hash", "index i_noteqid", "index i_rtimes", "index i_zhenti",
            "table app_category", "table app_channel", "table app_common", "table app_config", "table app_note",
            "table app_notice", "table app_practice", "table app_qtype", "table app_question",
            "table app_question_fav", "table app_question_tag", "table app_report", "table app_soft",
            "table app_soft_category");
    /**
     * Every index named in SCHEMA; passing this to oldFile gives a file with none of them, so the
     * upgrade has to create each one.
     */
    private static final String[] ALL_INDEXES = {"i_app_practice", "i_catepid", "i_catid", "i_configname",
            "i_favquestion", "i_hash", "i_noteqid", "i_rtimes", "i_zhenti"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Helpers opened by open(), kept so closeHelpers can close them after each test, which JUnit
     * runs even when an assertion has failed.
     */
    private final List<ExamDatabaseHelper> helpers = new ArrayList<>();

    @After
    public void closeHelpers() {
        for (ExamDatabaseHelper helper : helpers) {
            helper.close();
        }
    }

    @Test
    public void freshFileGetsFullSchema() throws Exception {
        SQLiteDatabase db = open(folder.newFile().getPath(), CURRENT);

        assertEquals(SCHEMA, schema(db));
        assertEquals(List.of("426"), list(db, "PRAGMA user_version"));
    }

    @Test
    public void upgradeFrom409EndsWithFullSchemaAndKeepsRows() throws Exception {
        // A 409 file lacks app_report, app_question_tag and the residence_time column; the upgrade
        // must bring all three back.
        String path = oldFile(409, ALL_INDEXES, "DROP TABLE app_report", "DROP TABLE app_question_tag",
                "ALTER TABLE app_practice DROP COLUMN residence_time");
        // Seeded before the upgrade so the assertion below shows that an existing row survives it
        // unchanged.
        insert(path, "INSERT INTO app_note (questionId, noteContent) VALUES (?, ?)", 7, "kept");

        SQLiteDatabase db = open(path, CURRENT);

        assertEquals(SCHEMA, schema(db));
        assertEquals(List.of("7 kept"), list(db, "SELECT questionId || ' ' || noteContent FROM app_note"));
        assertEquals(List.of("426"), list(db, "PRAGMA user_version"));
    }

    @Test
    public void upgradeFromOlderVersionsEndsWithFullSchema() throws Exception {
        String from402 = oldFile(402, ALL_INDEXES, "DROP TABLE app_question_fav", "DROP TABLE app_report",
                "DROP TABLE app_question_tag", "ALTER TABLE app_practice DROP COLUMN residence_time");

        String from1 = oldFile(1, ALL_INDEXES, "DROP TABLE app_notice", "DROP TABLE app_note",
                "DROP TABLE app_question_fav", "DROP TABLE app_report", "DROP TABLE app_question_tag");

        assertEquals(SCHEMA, schema(open(from402, CURRENT)));
        assertEquals(SCHEMA, schema(open(from1, CURRENT)));
    }

    @Test
    public void upgradeFrom423AddsOnlyMissingColumnsAndTheirIndexes() throws Exception {
        // A 423 file keeps most indexes but misses i_hash, i_rtimes and i_zhenti together with
        // four columns; the assertions below check that the upgrade adds back exactly those.
        String path = oldFile(423, new String[]{"i_hash", "i_rtimes", "i_zhenti"},
                "ALTER TABLE app_question DROP COLUMN hash", "ALTER TABLE app_question DROP COLUMN shield",
                "ALTER TABLE app_question DROP COLUMN sort", "ALTER TABLE app_question_tag DROP COLUMN zhenTiCount");
        // shield and sort are absent at this point, so the row gets them only from the upgrade;
        // the expected "q 1 2 3 0 0" is subject q, typeId 1, catId 2, right_times 3, then 0 for
        // both added columns.
        insert(path, "INSERT INTO app_question (subject, typeId, catId, right_times) VALUES (?, ?, ?, ?)", "q", 1, 2, 3);

        SQLiteDatabase db = open(path, CURRENT);

        assertEquals(SCHEMA, schema(db));
        assertEquals(List.of("q 1 2 3 0 0"), list(db, "SELECT subject || ' ' || typeId || ' ' || catId || ' '"
                + " || right_times || ' ' || shield || ' ' || sort FROM app_question"));
        List<String> questionColumns = columns(db, "app_question");
        assertEquals(30, questionColumns.size());
        // Added columns are appended at the end of a table, so of the 30 columns the last three,
        // positions 27 to 29, must be the dropped ones in the order hash, shield, sort.
        assertEquals(List.of("hash", "shield", "sort"), questionColumns.subList(27, 30));
        assertEquals(List.of("id", "name", "pinyin", "desc", "firstPinYin", "questionCount", "fav", "top", "sync",
                "sort", "zhenTiCount"), columns(db, "app_question_tag"));
    }

    private SQLiteDatabase open(String path, int version) {
        ExamDatabaseHelper helper = new ExamDatabaseHelper(RuntimeEnvironment.getApplication(), path, null, version);
        helpers.add(helper);
        // The helper joins helpers before opening, so it is still closed after the test if
        // getWritableDatabase throws.
        return helper.getWritableDatabase("");
    }

    /** A file as an older version left it: the current schema less the given indexes, with the changes made. */
    private String oldFile(int version, String[] droppedIndexes, String... changes) throws Exception {
        // Building at CURRENT first gives the full schema to strip down, so each old file differs
        // from the current one only by what the caller lists.
        String path = folder.newFile().getPath();
        ExamDatabaseHelper helper = new ExamDatabaseHelper(RuntimeEnvironment.getApplication(), path, null, CURRENT);
        SQLiteDatabase db = helper.getWritableDatabase("");
        for (String index : droppedIndexes) {
            db.execSQL("DROP INDEX " + index);
        }
        for (String change : changes) {
            db.execSQL(change);
        }
        // A lower user_version makes the next open at CURRENT take the upgrade path; for 409,
        // onUpgrade receives oldVersion 409 and newVersion 426.
        db.execSQL("PRAGMA user_version = " + version);
        // Closing here lets insert and open reopen the file on connections of their own.
        helper.close();
        return path;
    }

    private static List<String> schema(SQLiteDatabase db) {
        // Leaves out SQLite's internal sqlite_ tables and the android_metadata table that
        // Android's database adds, so only the app's own tables and indexes are compared.
        return list(db, "SELECT type || ' ' || name FROM sqlite_master WHERE name NOT LIKE ? AND name <> ?"
                + " ORDER BY type, name", "sqlite%", "android_metadata");
    }

    private static void insert(String path, String sql, Object... values) {
        // Opens the file with plain Android SQLite and binds values as arguments, so rows are
        // seeded without an open helper and thus without triggering the upgrade.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
                android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, values);
        db.close();
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        // Column names come back in table order, which the position checks in the 423 test depend
        // on.
        return list(db, "SELECT name FROM pragma_table_info(?)", table);
    }

    /**
     * Reads only the first column of each row as a string, so numbers come back as text, which is
     * why user_version is compared with "426".
     */
    private static List<String> list(SQLiteDatabase db, String sql, String... args) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }
}
