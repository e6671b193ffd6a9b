/*
 * Builds and migrates the schema of a local exam database held in a SQLCipher SQLiteDatabase.
 * createTables lays down every table and index of the current layout in one pass on an empty
 * database. upgradeTables takes the installed schema number and the target number and runs, in
 * ascending order, each block whose threshold the upgrade crosses, many of them by dropping a
 * table and recreating it. It then calls ensureSchema, which creates missing tables and adds
 * missing columns by probing the database, and finally recreates indexes with IF NOT EXISTS. The
 * same column lists are repeated across these methods, so a layout change has to be made at every
 * copy for new and upgraded installs to match.
 */
package com.brabelio.exam.utils;

import android.content.Context;

import com.brabelio.lib.util.BaseDatabaseHelper;
import com.brabelio.lib.util.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库帮助类
 *
 */
public class ExamDatabaseHelper extends BaseDatabaseHelper {
    /**
     * All four arguments go unchanged to BaseDatabaseHelper. This class declares no fields, so
     * every method works only on the database handle passed to it.
     */
    public ExamDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    /**
     * Builds the complete current schema in one pass. Each table uses a plain CREATE TABLE, so the
     * database must hold none of them yet: an existing table of the same name makes execSQL throw.
     * Nothing in this method catches that, so the exception reaches the caller and the later
     * statements do not run.
     */
    @Override
    public void createTables(SQLiteDatabase db) {
        // Writes a fixed marker to the log before any statement runs, which separates a failed
        // create from a failed upgrade in the log.
        LogUtil.log("examDatabase on create");
        // upgradeTables and ensureSchema never create or alter app_channel, app_common or
        // app_soft_category, so these three tables come only from this method. selected defaults
        // to 0 for rows that omit it.
        db.execSQL("CREATE TABLE \"app_channel\" (" +
                "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "\"name\"  TEXT," +
                "\"orderId\"  INTEGER," +
                "\"parentId\"  INTEGER," +
                "\"selected\" INTEGER DEFAULT 0" +
                ");");

        // The column name order is an SQL keyword, so the double quotes around it are required;
        // unquoted, the statement would fail to parse. The same holds for desc in app_category,
        // app_qtype and app_question_tag.
        db.execSQL("CREATE TABLE \"app_common\" (" +
                "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "\"name\"  TEXT," +
                "\"comment\"  TEXT," +
                "\"order\"  INTEGER" +
                ");");

        // SQLite does not enforce the lengths in TEXT(512) and TEXT(1024), so a longer string is
        // stored whole. config_type and sync default to 0 when an insert omits them.
        db.execSQL("CREATE TABLE \"app_config\" (" +
                "\"config_id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "\"config_name\"  TEXT(512)," +
                "\"config_value\"  TEXT(1024)," +
                "\"config_default_value\"  TEXT(1024)," +
                "\"config_type\"  INTEGER DEFAULT 0," +
                "\"sync\"  INTEGER DEFAULT 0" +
                ");");

        // Lookups by config_name can use this index instead of scanning the table. In
        // upgradeTables the 35 block drops app_config, and this index with it, and only the 423
        // block restores it.
        db.execSQL("CREATE INDEX IF NOT EXISTS \"i_configname\" ON app_config (" +
                "\"config_name\"" +
                ")");


        // typeId and catId are NOT NULL with no default, so every insert must supply both or it
        // fails. When omitted, maxNum starts at 1 and the counters view_times, wrong_times and
        // right_times start at 0. hash, shield and sort are also the columns ensureSchema adds to
        // an older copy of this table.
        db.execSQL("CREATE TABLE \"app_question\" (" +
                "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "\"commonSubject\" TEXT," +
                "\"subject\"  TEXT," +
                "\"answers\"  TEXT," +
                "\"questionAnswer\"  TEXT," +
                "\"analysis\"  TEXT," +
                "\"typeId\"  INTEGER NOT NULL," +
                "\"typeName\"  TEXT," +
                "\"catId\"  INTEGER NOT NULL," +
                "\"maxNum\"  INTEGER DEFAULT 1," +
                "\"subId\"  INTEGER," +
                "\"hardness\"  TEXT," +
                "\"version\"  INTEGER DEFAULT 0," +
                "\"view_times\"  INTEGER DEFAULT 0," +
                "\"wrong_times\"  INTEGER DEFAULT 0," +
                "\"right_times\"  INTEGER DEFAULT 0," +
                "\"user_hardness\"  INTEGER DEFAULT 0," +
                "\"last_view_time\"  INTEGER DEFAULT 0," +
                "\"all_right_times\"  INTEGER DEFAULT 0," +
                "\"all_error_times\"  INTEGER DEFAULT 0," +
                "\"all_error_rate\"  REAL DEFAULT 0," +
                "\"sort\"  INTEGER DEFAULT 0," +
                "\"hash\"  TEXT," +
                "\"shield\"  INTEGER DEFAULT 0," +
                "\"extra1\"  TEXT," +
                "\"extra2\"  TEXT," +
                "\"extra3\"  TEXT," +
                "\"extra4\"  TEXT," +
                "\"extra5\"  TEXT," +
                "\"extra6\"  TEXT" +
                ");");

        // i_catid, i_hash and i_rtimes are lost whenever upgradeTables drops app_question. Its
        // 423, 424 and 425 blocks recreate them under these same names, so renaming one here means
        // renaming it there too.
        db.execSQL("CREATE INDEX IF NOT EXISTS \"i_catid\" ON app_question (" +
                "\"catId\"" +
                ")");

        // Covers the hash text column. On upgraded installs this column may exist only because
        // ensureSchema added it.
        db.execSQL("CREATE INDEX IF NOT EXISTS \"i_hash\" ON app_question (" +
                "\"hash\"" +
                ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS \"i_rtimes\" ON app_question (" +
                "\"right_times\"" +
                ")");

        // id has no AUTOINCREMENT, so each row keeps the id its insert supplies, and a second row
        // with an existing id breaks the primary key. status defaults to 1 and the counters to 0.
        // isFree has no default and is NULL when omitted.
        db.execSQL("CREATE TABLE \"app_category\" (" +
                "\"id\"  INTEGER NOT NULL," +
                "\"name\"  TEXT," +
                "\"desc\"  TEXT," +
                "\"type\"  INTEGER," +
                "\"parentId\"  INTEGER," +
                "\"count\"  INTEGER DEFAULT 0," +
                "\"version\"  INTEGER DEFAULT 0," +
                "\"newVersion\" INTEGER DEFAULT 0," +
                "\"status\" INTEGER DEFAULT 1," +
                "\"isFree\"  INTEGER," +
                "\"rightCount\"  INTEGER DEFAULT 0," +
                "\"wrongCount\"  INTEGER DEFAULT 0," +
                "\"childrenCount\"  INTEGER DEFAULT 0," +
                "\"fixedTop\"  INTEGER DEFAULT 0," +
                "\"sort\"  INTEGER DEFAULT 0," +
                "\"hidden\"  INTEGER DEFAULT 0," +
                "PRIMARY KEY (\"id\")" +
                ");");

        // Serves lookups of child categories by parentId. The 423 upgrade block recreates it after
        // the rebuilds of app_category drop it.
        db.execSQL("CREATE INDEX IF NOT EXISTS \"i_catepid\" ON app_category (" +
                "\"parentId\"" +
                ")");
        // As in app_category, id is an explicit key without AUTOINCREMENT. count has no default,
        // so rows inserted without it hold NULL rather than 0.
        db.execSQL("CREATE TABLE \"app_qtype\" (" +
                "\"id\"  INTEGER NOT NULL," +
                "\"name\"  TEXT," +
                "\"desc\"  TEXT," +
                "\"count\"  INTEGER," +
                "PRIMARY KEY (\"id\")" +
                ");");

        // id again takes the value the insert supplies. report_id, my_answer_text and
        // residence_time are the columns ensureSchema adds when an older app_practice lacks them.
        db.execSQL("CREATE TABLE \"app_practice\" (" +
                "\"id\"  INTEGER NOT NULL," +
                "\"report_id\"  INTEGER," +
                "\"question_id\"  INTEGER," +
                "\"practice_type\"  INTEGER," +
                "\"my_answer\"  TEXT," +
                "\"my_answer_text\" TEXT," +
                "\"right\"  INTEGER," +
                "\"time\"  INTEGER," +
                "\"spend_time\"  INTEGER," +
                "\"residence_time\"  INTEGER DEFAULT 0," +
                "\"sync\"  INTEGER DEFAULT 0," +
                "\"del_flag\"  INTEGER DEFAULT 0," +
                "PRIMARY KEY (\"id\")" +
                ");");

        // A composite index led by question_id. Filters on question_id alone, or on question_id
        // followed by report_id, right and practice_type in that order, can use it; a filter on
        // report_id alone cannot. Unlike the other indexes it has no IF NOT EXISTS, so it fails if
        // an index of this name already exists.
        db.execSQL("CREATE INDEX \"i_app_practice\" ON app_practice (" +
                "\"question_id\" COLLATE NOCASE ASC, " +
                "\"report_id\" COLLATE NOCASE ASC, " +
                "\"right\" COLLATE NOCASE ASC, " +
                "\"practice_type\" COLLATE NOCASE ASC" +
                ")");


        // soft_seq defaults to 0 when omitted. upgradeTables rebuilds this table only in its 35
        // block, together with app_config, using this same column list.
        db.execSQL("CREATE TABLE \"app_soft\" (" +
                "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "\"soft_name\"  TEXT," +
                "\"soft_desc\"  TEXT," +
                "\"soft_download_url\"  TEXT," +
                "\"soft_category_id\"  INTEGER," +
                "\"soft_logo\"  TEXT," +
                "\"soft_picture\"  TEXT," +
                "\"soft_package_name\"  TEXT," +
                "\"soft_keywords\"  TEXT," +
                "\"soft_seq\"  INTEGER DEFAULT 0" +
                ");");

        // category_parent_id defaults to 0, so a category inserted without a parent reads as
        // parent 0. category_seq also defaults to 0.
        db.execSQL("CREATE TABLE \"app_soft_category\" (" +
                "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "\"category_name\"  TEXT," +
                "\"category_parent_id\"  INTEGER DEFAULT 0," +
                "\"category_seq\"  INTEGER DEFAULT 0," +
                "\"category_picture\"  TEXT" +
                ");");

        // notice_date, notice_have_read and notice_sync default to 0 when omitted. upgradeTables
        // builds the same layout twice: in the block for installs at 1 and in the 33 block.
        db.execSQL("CREATE TABLE \"app_notice\" (" +
                "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "\"notice_type\"  INTEGER DEFAULT 0," +
                "\"notice_title\"  TEXT," +
                "\"notice_sub_title\"  TEXT," +
                "\"notice_icon\"  TEXT," +
                "\"notice_content\"  TEXT," +
                "\"notice_url\"  TEXT," +
                "\"notice_params\"  TEXT," +
                "\"notice_date\"  INTEGER DEFAULT 0," +
                "\"notice_have_read\"  INTEGER DEFAULT 0," +
                "\"notice_sync\"  INTEGER DEFAULT 0," +
                "\"notice_sender_name\"  TEXT" +
                ");");

        // The lowercase integer type names mean the same as INTEGER, since SQLite type names are
        // case-insensitive. noteCategory, updatedAt, createdAt, delFlag and sync default to 0.
        // upgradeTables builds the same layout in its 30 and 33 blocks.
        db.execSQL("CREATE TABLE \"app_note\" (" +
                "\"id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "\"appId\" INTEGER DEFAULT 0," +
                "\"questionId\" INTEGER DEFAULT 0," +
                "\"noteContent\" TEXT," +
                "\"noteCategory\" integer DEFAULT 0," +
                "\"updatedAt\" integer DEFAULT 0," +
                "\"createdAt\" integer DEFAULT 0," +
                "\"delFlag\" integer DEFAULT 0," +
                "\"sync\" integer DEFAULT 0" +
                ");");

        // Indexes questionId so a question's notes can be found without a scan. The 423 upgrade
        // block restores it after app_note is rebuilt.
        db.execSQL("CREATE INDEX IF NOT EXISTS \"i_noteqid\" ON app_note (" +
                "\"questionId\"" +
                ")");


        // question_id is NOT NULL with no default. fav, error_exercise and their two time columns
        // default to 0. The upgrade path creates this table only in its 402 block, with a plain
        // CREATE TABLE.
        db.execSQL("CREATE TABLE \"app_question_fav\" (" +
                "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "\"question_id\"  INTEGER NOT NULL," +
                "\"fav\"  INTEGER DEFAULT 0," +
                "\"error_exercise\"  INTEGER DEFAULT 0," +
                "\"fav_time\"  INTEGER DEFAULT 0," +
                "\"err_time\"  INTEGER DEFAULT 0," +
                "\"sync\"  INTEGER DEFAULT 0" +
                ");");

        // The 423 upgrade block recreates this index with the same name and IF NOT EXISTS.
        db.execSQL("CREATE INDEX IF NOT EXISTS \"i_favquestion\" ON app_question_fav (" +
                "\"question_id\"" +
                ")");

        // practiceType defaults to 2 and status to 1, while every other counter, time and flag
        // starts at 0. upgradeTables creates this table in its 411 block, and ensureSchema creates
        // it when it is absent.
        db.execSQL("CREATE TABLE \"app_report\" (" +
                "\"id\" integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "\"studyTimer\" INTEGER DEFAULT 0," +
                "\"lastActive\" INTEGER DEFAULT 0," +
                "\"studyStartTime\" INTEGER DEFAULT 0," +
                "\"studyEndTime\" INTEGER DEFAULT 0," +
                "\"totalTime\" INTEGER DEFAULT 0," +
                "\"execiseTime\" INTEGER DEFAULT 0," +
                "\"studyTime\" INTEGER DEFAULT 0," +
                "\"questionCatID\" INTEGER DEFAULT 0," +
                "\"practiceType\" INTEGER DEFAULT 2," +
                "\"undoCount\" INTEGER DEFAULT 0," +
                "\"rightCount\" INTEGER DEFAULT 0," +
                "\"errorCount\" INTEGER DEFAULT 0," +
                "\"accuracy\" REAL DEFAULT 0," +
                "\"status\" INTEGER DEFAULT 1," +
                "\"delFlag\" integer DEFAULT 0," +
                "\"sync\" integer DEFAULT 0" +
                ");");

        // questionCount and sync default to 1, unlike most flags in this schema, which start at 0.
        // ensureSchema builds this same table when it is missing.
        db.execSQL("CREATE TABLE \"app_question_tag\" (" +
                "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "\"name\" TEXT," +
                "\"pinyin\"  TEXT," +
                "\"desc\"  TEXT," +
                "\"firstPinYin\"  TEXT," +
                "\"zhenTiCount\"  INTEGER DEFAULT 0," +
                "\"questionCount\"  INTEGER DEFAULT 1," +
                "\"fav\"  INTEGER DEFAULT 0," +
                "\"top\"  INTEGER DEFAULT 0," +
                "\"sync\"  INTEGER DEFAULT 1," +
                "\"sort\"  INTEGER DEFAULT 0)");

        // Comes after the table it indexes. The 425 upgrade block recreates it with IF NOT EXISTS.
        db.execSQL("CREATE INDEX IF NOT EXISTS \"i_zhenti\" ON app_question_tag (" +
                "\"zhenTiCount\"" +
                ")");


    }

    /**
     * oldVersion is the installed version and newVersion the target. Each block fires when the
     * upgrade crosses its version, and all matching blocks run in order in one pass, so each block
     * sees the tables the earlier ones left. For example, oldVersion=409 and newVersion=426 runs
     * the 409, 410 and 411 blocks, then ensureSchema, then the 423, 424 and 425 index blocks.
     */
    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each test below reads as "the upgrade crosses N", with the boundary written on either
        // side. For example, oldVersion<33 && newVersion>=33 fires once 33 is reached, and
        // oldVersion<=402 && newVersion>402 fires once 403 is reached. So an install at 402 that
        // targets 403 runs the second test but not the first.
        LogUtil.log("examDatabase onUpgrade called arg1=" + oldVersion + " arg2=" + newVersion);
        // One try covers every version block, ensureSchema and the index blocks. The first
        // statement that throws, such as a drop of a missing table or a CREATE of an existing one,
        // skips every statement after it in this method.
        try {
            // Every upgrade from 1 that reaches 28 creates app_notice. The 33 block later drops
            // app_notice without IF EXISTS, so an upgrade crossing 33 needs this table to exist.
            if(oldVersion==1 && newVersion>=28){
                // A plain CREATE TABLE, so a database at 1 must not already have app_notice; if it
                // does, execSQL throws and the rest of the upgrade is skipped.
                db.execSQL("CREATE TABLE \"app_notice\" (" +
                        "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "\"notice_type\"  INTEGER DEFAULT 0," +
                        "\"notice_title\"  TEXT," +
                        "\"notice_sub_title\"  TEXT," +
                        "\"notice_icon\"  TEXT," +
                        "\"notice_content\"  TEXT," +
                        "\"notice_url\"  TEXT," +
                        "\"notice_params\"  TEXT," +
                        "\"notice_date\"  INTEGER DEFAULT 0," +
                        "\"notice_have_read\"  INTEGER DEFAULT 0," +
                        "\"notice_sync\"  INTEGER DEFAULT 0," +
                        "\"notice_sender_name\"  TEXT" +
                        ");");
            }
            // Creates app_note for installs at 29 or below. The 33 block drops app_note without IF
            // EXISTS, so an upgrade from 20 to 40 relies on this block having run first. An
            // install at 30 to 32 must already have the table.
            if(oldVersion<=29 && newVersion>=30){
                db.execSQL("CREATE TABLE \"app_note\" (" +
                        "\"id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "\"appId\" INTEGER DEFAULT 0," +
                        "\"questionId\" INTEGER DEFAULT 0," +
                        "\"noteContent\" TEXT," +
                        "\"noteCategory\" integer DEFAULT 0," +
                        "\"updatedAt\" integer DEFAULT 0," +
                        "\"createdAt\" integer DEFAULT 0," +
                        "\"delFlag\" integer DEFAULT 0," +
                        "\"sync\" integer DEFAULT 0" +
                        ");");
            }
            // Depends only on the target: any upgrade ending at 31 rebuilds these two tables,
            // whatever oldVersion is. Upgrades from below 33 to 33 or above get the same rebuild
            // from the next block instead.
            if(newVersion==31){
                // The drops discard every row of app_category and app_practice; nothing copies the
                // rows into the new tables. Example: oldVersion 29 and newVersion 31 run the 30
                // block, then this one, and not the 33 block, since 31 is below 33.
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (" +
                        "\"id\"  INTEGER NOT NULL," +
                        "\"name\"  TEXT," +
                        "\"desc\"  TEXT," +
                        "\"type\"  INTEGER," +
                        "\"parentId\"  INTEGER," +
                        "\"count\"  INTEGER DEFAULT 0," +
                        "\"version\"  INTEGER DEFAULT 0," +
                        "\"newVersion\" INTEGER DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"isFree\"  INTEGER," +
                        "\"rightCount\"  INTEGER DEFAULT 0," +
                        "\"wrongCount\"  INTEGER DEFAULT 0," +
                        "\"childrenCount\"  INTEGER DEFAULT 0," +
                        "\"fixedTop\"  INTEGER DEFAULT 0," +
                        "\"sort\"  INTEGER DEFAULT 0," +
                        "\"hidden\"  INTEGER DEFAULT 0," +
                        "PRIMARY KEY (\"id\")" +
                        ");");

                db.execSQL("drop table app_practice");
                db.execSQL("CREATE TABLE \"app_practice\" (" +
                        "\"id\"  INTEGER NOT NULL," +
                        "\"report_id\"  INTEGER," +
                        "\"question_id\"  INTEGER," +
                        "\"practice_type\"  INTEGER," +
                        "\"my_answer\"  TEXT," +
                        "\"my_answer_text\" TEXT," +
                        "\"right\"  INTEGER," +
                        "\"time\"  INTEGER," +
                        "\"spend_time\"  INTEGER," +
                        "\"residence_time\"  INTEGER DEFAULT 0," +
                        "\"sync\"  INTEGER DEFAULT 0," +
                        "\"del_flag\"  INTEGER DEFAULT 0," +
                        "PRIMARY KEY (\"id\")" +
                        ");");
            }
            // Rebuilds six tables in turn, each emptied: app_category, app_practice, app_note,
            // app_notice, app_qtype and app_question. No drop uses IF EXISTS, so all six must
            // exist first. An install at 1 gets app_notice from the first block, and one at 29 or
            // below gets app_note from the 30 block.
            if(oldVersion<33 && newVersion>=33){
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (" +
                        "\"id\"  INTEGER NOT NULL," +
                        "\"name\"  TEXT," +
                        "\"desc\"  TEXT," +
                        "\"type\"  INTEGER," +
                        "\"parentId\"  INTEGER," +
                        "\"count\"  INTEGER DEFAULT 0," +
                        "\"version\"  INTEGER DEFAULT 0," +
                        "\"newVersion\" INTEGER DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"isFree\"  INTEGER," +
                        "\"rightCount\"  INTEGER DEFAULT 0," +
                        "\"wrongCount\"  INTEGER DEFAULT 0," +
                        "\"childrenCount\"  INTEGER DEFAULT 0," +
                        "\"fixedTop\"  INTEGER DEFAULT 0," +
                        "\"sort\"  INTEGER DEFAULT 0," +
                        "\"hidden\"  INTEGER DEFAULT 0," +
                        "PRIMARY KEY (\"id\")" +
                        ");");

                // Dropping app_practice also removes i_app_practice if it exists. The 410 block
                // creates that index again later in this same pass.
                db.execSQL("drop table app_practice");
                db.execSQL("CREATE TABLE \"app_practice\" (" +
                        "\"id\"  INTEGER NOT NULL," +
                        "\"report_id\"  INTEGER," +
                        "\"question_id\"  INTEGER," +
                        "\"practice_type\"  INTEGER," +
                        "\"my_answer\"  TEXT," +
                        "\"my_answer_text\" TEXT," +
                        "\"right\"  INTEGER," +
                        "\"time\"  INTEGER," +
                        "\"spend_time\"  INTEGER," +
                        "\"residence_time\"  INTEGER DEFAULT 0," +
                        "\"sync\"  INTEGER DEFAULT 0," +
                        "\"del_flag\"  INTEGER DEFAULT 0," +
                        "PRIMARY KEY (\"id\")" +
                        ");");

                // Here app_note is dropped and rebuilt in the same block that may have just
                // received it from the 30 block, so its rows are lost either way.
                db.execSQL("drop table app_note");
                db.execSQL("CREATE TABLE \"app_note\" (" +
                        "\"id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "\"appId\" INTEGER DEFAULT 0," +
                        "\"questionId\" INTEGER DEFAULT 0," +
                        "\"noteContent\" TEXT," +
                        "\"noteCategory\" integer DEFAULT 0," +
                        "\"updatedAt\" integer DEFAULT 0," +
                        "\"createdAt\" integer DEFAULT 0," +
                        "\"delFlag\" integer DEFAULT 0," +
                        "\"sync\" integer DEFAULT 0" +
                        ");");

                // Because the first block and the 30 block come earlier, an upgrade from 1 to 33
                // creates app_notice and app_note and then immediately drops and recreates both.
                db.execSQL("drop table app_notice");
                db.execSQL("CREATE TABLE \"app_notice\" (" +
                        "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "\"notice_type\"  INTEGER DEFAULT 0," +
                        "\"notice_title\"  TEXT," +
                        "\"notice_sub_title\"  TEXT," +
                        "\"notice_icon\"  TEXT," +
                        "\"notice_content\"  TEXT," +
                        "\"notice_url\"  TEXT," +
                        "\"notice_params\"  TEXT," +
                        "\"notice_date\"  INTEGER DEFAULT 0," +
                        "\"notice_have_read\"  INTEGER DEFAULT 0," +
                        "\"notice_sync\"  INTEGER DEFAULT 0," +
                        "\"notice_sender_name\"  TEXT" +
                        ");");
                // app_qtype is rebuilt only here in upgradeTables, and its count column still has
                // no default.
                db.execSQL("drop table app_qtype");
                db.execSQL("CREATE TABLE \"app_qtype\" (" +
                        "\"id\"  INTEGER NOT NULL," +
                        "\"name\"  TEXT," +
                        "\"desc\"  TEXT," +
                        "\"count\"  INTEGER," +
                        "PRIMARY KEY (\"id\")" +
                        ");");
                // app_question's indexes go with it. When the target is past 425 they return
                // through the 423 to 425 blocks, all of which also fire here because oldVersion is
                // below 33.
                db.execSQL("drop table app_question");
                db.execSQL("CREATE TABLE \"app_question\" (" +
                        "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "\"commonSubject\" TEXT," +
                        "\"subject\"  TEXT," +
                        "\"answers\"  TEXT," +
                        "\"questionAnswer\"  TEXT," +
                        "\"analysis\"  TEXT," +
                        "\"typeId\"  INTEGER NOT NULL," +
                        "\"typeName\"  TEXT," +
                        "\"catId\"  INTEGER NOT NULL," +
                        "\"maxNum\"  INTEGER DEFAULT 1," +
                        "\"subId\"  INTEGER," +
                        "\"hardness\"  TEXT," +
                        "\"version\"  INTEGER DEFAULT 0," +
                        "\"view_times\"  INTEGER DEFAULT 0," +
                        "\"wrong_times\"  INTEGER DEFAULT 0," +
                        "\"right_times\"  INTEGER DEFAULT 0," +
                        "\"user_hardness\"  INTEGER DEFAULT 0," +
                        "\"last_view_time\"  INTEGER DEFAULT 0," +
                        "\"all_right_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_rate\"  REAL DEFAULT 0," +
                        "\"sort\"  INTEGER DEFAULT 0," +
                        "\"hash\"  TEXT," +
                        "\"shield\"  INTEGER DEFAULT 0," +
                        "\"extra1\"  TEXT," +
                        "\"extra2\"  TEXT," +
                        "\"extra3\"  TEXT," +
                        "\"extra4\"  TEXT," +
                        "\"extra5\"  TEXT," +
                        "\"extra6\"  TEXT" +
                        ");");
            }
            // Dropping app_config also drops i_configname. Only the 423 block recreates it, and
            // that block also runs for any target past 423, since oldVersion is below 35 here.
            if(oldVersion<35 && newVersion>=35){
                // app_soft and app_config are both dropped before either is recreated, so both
                // tables lose their rows together. A missing app_soft makes this first drop throw,
                // which stops the upgrade before app_config is touched.
                db.execSQL("drop table app_soft");
                db.execSQL("drop table app_config");
                db.execSQL("CREATE TABLE \"app_soft\" (" +
                        "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "\"soft_name\"  TEXT," +
                        "\"soft_desc\"  TEXT," +
                        "\"soft_download_url\"  TEXT," +
                        "\"soft_category_id\"  INTEGER," +
                        "\"soft_logo\"  TEXT," +
                        "\"soft_picture\"  TEXT," +
                        "\"soft_package_name\"  TEXT," +
                        "\"soft_keywords\"  TEXT," +
                        "\"soft_seq\"  INTEGER DEFAULT 0" +
                        ");");

                // The recreated app_config has no i_configname until the 423 block runs.
                db.execSQL("CREATE TABLE \"app_config\" (" +
                        "\"config_id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "\"config_name\"  TEXT(512)," +
                        "\"config_value\"  TEXT(1024)," +
                        "\"config_default_value\"  TEXT(1024)," +
                        "\"config_type\"  INTEGER DEFAULT 0," +
                        "\"sync\"  INTEGER DEFAULT 0" +
                        ");");
            }
            // This block and the next overlap. From 35 to 40, both 35<=38 and 35<=39 hold and 40
            // is above 39, so app_category is dropped and rebuilt twice in a row with the same
            // layout. From 39 to 40, only the second block runs.
            if(oldVersion<=38 && newVersion>=39){
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (" +
                        "\"id\"  INTEGER NOT NULL," +
                        "\"name\"  TEXT," +
                        "\"desc\"  TEXT," +
                        "\"type\"  INTEGER," +
                        "\"parentId\"  INTEGER," +
                        "\"count\"  INTEGER DEFAULT 0," +
                        "\"version\"  INTEGER DEFAULT 0," +
                        "\"newVersion\" INTEGER DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"isFree\"  INTEGER," +
                        "\"rightCount\"  INTEGER DEFAULT 0," +
                        "\"wrongCount\"  INTEGER DEFAULT 0," +
                        "\"childrenCount\"  INTEGER DEFAULT 0," +
                        "\"fixedTop\"  INTEGER DEFAULT 0," +
                        "\"sort\"  INTEGER DEFAULT 0," +
                        "\"hidden\"  INTEGER DEFAULT 0," +
                        "PRIMARY KEY (\"id\")" +
                        ");");
            }
            // From 30 to 40, app_category is rebuilt three times: in the 33 block, in the previous
            // block and here.
            if(oldVersion<=39 && newVersion>39){
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (" +
                        "\"id\"  INTEGER NOT NULL," +
                        "\"name\"  TEXT," +
                        "\"desc\"  TEXT," +
                        "\"type\"  INTEGER," +
                        "\"parentId\"  INTEGER," +
                        "\"count\"  INTEGER DEFAULT 0," +
                        "\"version\"  INTEGER DEFAULT 0," +
                        "\"newVersion\" INTEGER DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"isFree\"  INTEGER," +
                        "\"rightCount\"  INTEGER DEFAULT 0," +
                        "\"wrongCount\"  INTEGER DEFAULT 0," +
                        "\"childrenCount\"  INTEGER DEFAULT 0," +
                        "\"fixedTop\"  INTEGER DEFAULT 0," +
                        "\"sort\"  INTEGER DEFAULT 0," +
                        "\"hidden\"  INTEGER DEFAULT 0," +
                        "PRIMARY KEY (\"id\")" +
                        ");");
            }
            // Applies to installs at 402 or below that go past 402. app_practice and app_question
            // are rebuilt empty. app_question_fav is created with a plain CREATE TABLE, so it must
            // not exist yet; this is the only upgrade block that makes it.
            if(oldVersion<=402 && newVersion>402){
                db.execSQL("drop table app_practice");
                db.execSQL("CREATE TABLE \"app_practice\" (" +
                        "\"id\"  INTEGER NOT NULL," +
                        "\"report_id\"  INTEGER," +
                        "\"question_id\"  INTEGER," +
                        "\"practice_type\"  INTEGER," +
                        "\"my_answer\"  TEXT," +
                        "\"my_answer_text\" TEXT," +
                        "\"right\"  INTEGER," +
                        "\"time\"  INTEGER," +
                        "\"spend_time\"  INTEGER," +
                        "\"residence_time\"  INTEGER DEFAULT 0," +
                        "\"sync\"  INTEGER DEFAULT 0," +
                        "\"del_flag\"  INTEGER DEFAULT 0," +
                        "PRIMARY KEY (\"id\")" +
                        ");");

                // A newly created app_question_fav has no i_favquestion until the 423 block runs.
                db.execSQL("CREATE TABLE \"app_question_fav\" (" +
                        "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "\"question_id\"  INTEGER NOT NULL," +
                        "\"fav\"  INTEGER DEFAULT 0," +
                        "\"error_exercise\"  INTEGER DEFAULT 0," +
                        "\"fav_time\"  INTEGER DEFAULT 0," +
                        "\"err_time\"  INTEGER DEFAULT 0," +
                        "\"sync\"  INTEGER DEFAULT 0" +
                        ");");

                // Dropping app_question removes i_catid, i_hash and i_rtimes. Because oldVersion is
                // at most 402 here, the 423 to 425 blocks also run for any target beyond 425 and
                // rebuild them.
                db.execSQL("drop table app_question");
                db.execSQL("CREATE TABLE \"app_question\" (" +
                        "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "\"commonSubject\" TEXT," +
                        "\"subject\"  TEXT," +
                        "\"answers\"  TEXT," +
                        "\"questionAnswer\"  TEXT," +
                        "\"analysis\"  TEXT," +
                        "\"typeId\"  INTEGER NOT NULL," +
                        "\"typeName\"  TEXT," +
                        "\"catId\"  INTEGER NOT NULL," +
                        "\"maxNum\"  INTEGER DEFAULT 1," +
                        "\"subId\"  INTEGER," +
                        "\"hardness\"  TEXT," +
                        "\"version\"  INTEGER DEFAULT 0," +
                        "\"view_times\"  INTEGER DEFAULT 0," +
                        "\"wrong_times\"  INTEGER DEFAULT 0," +
                        "\"right_times\"  INTEGER DEFAULT 0," +
                        "\"user_hardness\"  INTEGER DEFAULT 0," +
                        "\"last_view_time\"  INTEGER DEFAULT 0," +
                        "\"all_right_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_rate\"  REAL DEFAULT 0," +
                        "\"sort\"  INTEGER DEFAULT 0," +
                        "\"hash\"  TEXT," +
                        "\"shield\"  INTEGER DEFAULT 0," +
                        "\"extra1\"  TEXT," +
                        "\"extra2\"  TEXT," +
                        "\"extra3\"  TEXT," +
                        "\"extra4\"  TEXT," +
                        "\"extra5\"  TEXT," +
                        "\"extra6\"  TEXT" +
                        ");");
            }
            // Rebuilds app_question again for installs at 409 or below. An upgrade from 400 to 426
            // therefore drops and recreates app_question twice: first in the 402 block, then here.
            if(oldVersion<=409 && newVersion>409){
                db.execSQL("drop table app_question");
                db.execSQL("CREATE TABLE \"app_question\" (" +
                        "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "\"commonSubject\" TEXT," +
                        "\"subject\"  TEXT," +
                        "\"answers\"  TEXT," +
                        "\"questionAnswer\"  TEXT," +
                        "\"analysis\"  TEXT," +
                        "\"typeId\"  INTEGER NOT NULL," +
                        "\"typeName\"  TEXT," +
                        "\"catId\"  INTEGER NOT NULL," +
                        "\"maxNum\"  INTEGER DEFAULT 1," +
                        "\"subId\"  INTEGER," +
                        "\"hardness\"  TEXT," +
                        "\"version\"  INTEGER DEFAULT 0," +
                        "\"view_times\"  INTEGER DEFAULT 0," +
                        "\"wrong_times\"  INTEGER DEFAULT 0," +
                        "\"right_times\"  INTEGER DEFAULT 0," +
                        "\"user_hardness\"  INTEGER DEFAULT 0," +
                        "\"last_view_time\"  INTEGER DEFAULT 0," +
                        "\"all_right_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_times\"  INTEGER DEFAULT 0," +
                        "\"all_error_rate\"  REAL DEFAULT 0," +
                        "\"sort\"  INTEGER DEFAULT 0," +
                        "\"hash\"  TEXT," +
                        "\"shield\"  INTEGER DEFAULT 0," +
                        "\"extra1\"  TEXT," +
                        "\"extra2\"  TEXT," +
                        "\"extra3\"  TEXT," +
                        "\"extra4\"  TEXT," +
                        "\"extra5\"  TEXT," +
                        "\"extra6\"  TEXT" +
                        ");");
            }
            if(oldVersion<=410 && newVersion>410){
                // Dropping app_category again removes i_catepid, which only the 423 block
                // restores.
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (" +
                        "\"id\"  INTEGER NOT NULL," +
                        "\"name\"  TEXT," +
                        "\"desc\"  TEXT," +
                        "\"type\"  INTEGER," +
                        "\"parentId\"  INTEGER," +
                        "\"count\"  INTEGER DEFAULT 0," +
                        "\"version\"  INTEGER DEFAULT 0," +
                        "\"newVersion\" INTEGER DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"isFree\"  INTEGER," +
                        "\"rightCount\"  INTEGER DEFAULT 0," +
                        "\"wrongCount\"  INTEGER DEFAULT 0," +
                        "\"childrenCount\"  INTEGER DEFAULT 0," +
                        "\"fixedTop\"  INTEGER DEFAULT 0," +
                        "\"sort\"  INTEGER DEFAULT 0," +
                        "\"hidden\"  INTEGER DEFAULT 0," +
                        "PRIMARY KEY (\"id\")" +
                        ");");
                // A plain CREATE INDEX, so i_app_practice must not already exist. When oldVersion
                // is 402 or below, the 402 block has just rebuilt app_practice, which removed any
                // earlier index of this name.
                db.execSQL("CREATE INDEX \"i_app_practice\" ON app_practice (" +
                        "\"question_id\" COLLATE NOCASE ASC, " +
                        "\"report_id\" COLLATE NOCASE ASC, " +
                        "\"right\" COLLATE NOCASE ASC, " +
                        "\"practice_type\" COLLATE NOCASE ASC" +
                        ")");
            }
            // app_report is created here with a plain CREATE TABLE, while ensureSchema later
            // creates it only when tableExists reports it missing.
            if(oldVersion<=411 && newVersion>411){
                db.execSQL("CREATE TABLE \"app_report\" (" +
                        "\"id\" integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "\"studyTimer\" INTEGER DEFAULT 0," +
                        "\"lastActive\" INTEGER DEFAULT 0," +
                        "\"studyStartTime\" INTEGER DEFAULT 0," +
                        "\"studyEndTime\" INTEGER DEFAULT 0," +
                        "\"totalTime\" INTEGER DEFAULT 0," +
                        "\"execiseTime\" INTEGER DEFAULT 0," +
                        "\"studyTime\" INTEGER DEFAULT 0," +
                        "\"questionCatID\" INTEGER DEFAULT 0," +
                        "\"practiceType\" INTEGER DEFAULT 2," +
                        "\"undoCount\" INTEGER DEFAULT 0," +
                        "\"rightCount\" INTEGER DEFAULT 0," +
                        "\"errorCount\" INTEGER DEFAULT 0," +
                        "\"accuracy\" REAL DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"delFlag\" integer DEFAULT 0," +
                        "\"sync\" integer DEFAULT 0" +
                        ");");

                // app_practice may already have residence_time (the 402 block rebuilds it with it).
                if (!columnExists(db, "app_practice", "residence_time")) {
                    // Adding the column gives every existing practice row a residence_time of 0.
                    db.execSQL("ALTER TABLE 'app_practice' ADD  'residence_time' INTEGER DEFAULT 0");
                }

            }
            // ensureSchema runs on every call that gets this far, whatever the two versions are.
            // Its boolean result is not read, and it catches its own exceptions, so a failure
            // inside it does not stop the index blocks below.
            ensureSchema(db);
            // The index blocks use IF NOT EXISTS, so they have no effect when an index is already
            // present. They come after the rebuilds because those drops remove indexes, and after
            // ensureSchema because it adds columns that i_hash and i_zhenti cover.
            if(oldVersion<=423 && newVersion>423){
                db.execSQL("CREATE INDEX IF NOT EXISTS \"i_catid\" ON app_question (" +
                        "\"catId\"" +
                        ")");

                // Needs app_question_fav to exist. In this class only createTables and the 402
                // block make that table.
                db.execSQL("CREATE INDEX IF NOT EXISTS \"i_favquestion\" ON app_question_fav (" +
                        "\"question_id\"" +
                        ")");

                // Restores the index that each rebuild of app_category drops.
                db.execSQL("CREATE INDEX IF NOT EXISTS \"i_catepid\" ON app_category (" +
                        "\"parentId\"" +
                        ")");

                // Restores the index lost when the 33 block rebuilt app_note.
                db.execSQL("CREATE INDEX IF NOT EXISTS \"i_noteqid\" ON app_note (" +
                        "\"questionId\"" +
                        ")");

                // Restores the index lost when the 35 block dropped app_config.
                db.execSQL("CREATE INDEX IF NOT EXISTS \"i_configname\" ON app_config (" +
                        "\"config_name\"" +
                        ")");
            }
            if(oldVersion<=424 && newVersion>424){
                // hash exists by now because ensureSchema adds it when it is missing. If
                // ensureSchema stopped before that step, this statement throws and the outer catch
                // skips the 425 block.
                db.execSQL("CREATE INDEX IF NOT EXISTS \"i_hash\" ON app_question (" +
                        "\"hash\"" +
                        ")");
            }
            if(oldVersion<=425 && newVersion>425){
                // right_times is part of every app_question layout in this class, so this index
                // needs no column check.
                db.execSQL("CREATE INDEX IF NOT EXISTS \"i_rtimes\" ON app_question (" +
                        "\"right_times\"" +
                        ")");
                // ensureSchema has already made sure that app_question_tag and its zhenTiCount
                // column exist before this line runs.
                db.execSQL("CREATE INDEX IF NOT EXISTS \"i_zhenti\" ON app_question_tag (" +
                        "\"zhenTiCount\"" +
                        ")");
            }

        } catch (Exception ex) {
            // The exception is printed and not rethrown, so the caller receives no error. This
            // method does not undo the statements that ran before the failure.
            ex.printStackTrace();
        }
    }

    /**
     * Brings a database up to the current layout by probing rather than by version. It creates
     * app_report and app_question_tag when tableExists reports them absent, then adds each listed
     * column when columnExists reports it missing. Every step is guarded, so running it again
     * after a success changes nothing. It returns true if every step ran and false once a step
     * throws, in which case the remaining steps are skipped.
     */
    private boolean ensureSchema(SQLiteDatabase db) {
        // Starts true; only the catch below changes it.
        boolean res = true;
        // One try spans all checks, so one failing ALTER skips every later one. For example, a
        // missing app_question table stops the checks before sort is considered.
        try {
            //app_report
            if (!tableExists(db, "app_report")) {
                // Same layout as in createTables and the 411 block, so an install gets one
                // app_report layout whichever path made the table.
                db.execSQL("CREATE TABLE \"app_report\" (" +
                        "\"id\" integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "\"studyTimer\" INTEGER DEFAULT 0," +
                        "\"lastActive\" INTEGER DEFAULT 0," +
                        "\"studyStartTime\" INTEGER DEFAULT 0," +
                        "\"studyEndTime\" INTEGER DEFAULT 0," +
                        "\"totalTime\" INTEGER DEFAULT 0," +
                        "\"execiseTime\" INTEGER DEFAULT 0," +
                        "\"studyTime\" INTEGER DEFAULT 0," +
                        "\"questionCatID\" INTEGER DEFAULT 0," +
                        "\"practiceType\" INTEGER DEFAULT 2," +
                        "\"undoCount\" INTEGER DEFAULT 0," +
                        "\"rightCount\" INTEGER DEFAULT 0," +
                        "\"errorCount\" INTEGER DEFAULT 0," +
                        "\"accuracy\" REAL DEFAULT 0," +
                        "\"status\" INTEGER DEFAULT 1," +
                        "\"delFlag\" integer DEFAULT 0," +
                        "\"sync\" integer DEFAULT 0" +
                        ");");
            }

            // Created before the zhenTiCount check further down, so that check always finds the
            // table; a table made here already has the column.
            if (!tableExists(db, "app_question_tag")) {
                db.execSQL("CREATE TABLE \"app_question_tag\" (" +
                        "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "\"name\" TEXT," +
                        "\"pinyin\"  TEXT," +
                        "\"desc\"  TEXT," +
                        "\"firstPinYin\"  TEXT," +
                        "\"zhenTiCount\"  INTEGER DEFAULT 0," +
                        "\"questionCount\"  INTEGER DEFAULT 1," +
                        "\"fav\"  INTEGER DEFAULT 0," +
                        "\"top\"  INTEGER DEFAULT 0," +
                        "\"sync\"  INTEGER DEFAULT 1," +
                        "\"sort\"  INTEGER DEFAULT 0)");
            }

            if (!columnExists(db, "app_practice", "report_id")) {
                // ALTER TABLE ADD appends the column at the end of the table, and existing rows
                // take its default, here 0.
                db.execSQL("ALTER TABLE 'app_practice' ADD  'report_id' INTEGER DEFAULT 0");
            }
            if (!columnExists(db, "app_practice", "my_answer_text")) {
                // my_answer_text has no default, so rows that existed before the ALTER read NULL.
                db.execSQL("ALTER TABLE 'app_practice' ADD  'my_answer_text' TEXT");
            }
            if (!columnExists(db, "app_practice", "residence_time")) {
                // The 411 block may already have added residence_time; the guard makes this step
                // do nothing then.
                db.execSQL("ALTER TABLE 'app_practice' ADD  'residence_time' INTEGER DEFAULT 0");
            }

            //app_question
            if(!columnExists(db,"app_question", "hash")){
                // hash has no default, so questions stored before the ALTER read NULL here.
                db.execSQL("ALTER TABLE 'app_question' ADD  'hash' TEXT");
            }

            if(!columnExists(db,"app_question", "shield")){
                // shield gets DEFAULT 0, so existing questions read 0.
                db.execSQL("ALTER TABLE 'app_question' ADD  'shield'  INTEGER DEFAULT 0");
            }

            //app_question_tag
            if(!columnExists(db,"app_question_tag", "zhenTiCount")){
                // Covers an app_question_tag that predates zhenTiCount; a table created above
                // already has it.
                db.execSQL("ALTER TABLE 'app_question_tag' ADD  'zhenTiCount'  INTEGER DEFAULT 0");
            }

            if(!columnExists(db,"app_question", "sort")){
                // sort gets DEFAULT 0, matching the column in createTables.
                db.execSQL("ALTER TABLE 'app_question' ADD  'sort'  INTEGER DEFAULT 0");
            }

        } catch (Exception ex) {
            // Any failure in a check or an ALTER lands here. The steps after it are skipped, and
            // the method returns false instead of throwing.
            ex.printStackTrace();
            // After the stack trace, a fixed message is logged through LogUtil.
            LogUtil.log("系统升级出现错误");
            res = false;
        }
        return res;
    }

}
