/*
 * Opens or creates the SQLite file through one shared SQLiteOpenHelper, which getInstance builds
 * lazily. The first time the database is opened, onCreate runs every statement in CREATE_TABLES in
 * array order. The file then records version 1, and the statements are not run again.
 */
package com.valronor.stmj.jat.newsstand.prd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database, jbsm.db, holding every table that JBSMContentProvider serves.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "jbsm.db";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file; a higher value
     * here makes it call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each key column is TEXT except in the two download queues. Their _id INTEGER PRIMARY KEY
     * aliases the rowid, so an insert that omits _id gets the next number, for example 1 and then
     * 2. journal_user is keyed on the pair of ids, so a user may appear once per journal.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE journal (journal_id TEXT PRIMARY KEY, title TEXT)",
            "CREATE TABLE issue (issue_id TEXT PRIMARY KEY, journal_id TEXT, title TEXT, issue_date TEXT)",
            "CREATE TABLE article (article_id TEXT PRIMARY KEY, IssueID TEXT, title TEXT, article_date TEXT)",
            "CREATE TABLE journal_link (link_id TEXT PRIMARY KEY, journal_id TEXT, title TEXT, url TEXT)",
            "CREATE TABLE config (config_key TEXT PRIMARY KEY, config_value TEXT)",
            "CREATE TABLE society_link (link_id TEXT PRIMARY KEY, journal_id TEXT, title TEXT, url TEXT)",
            "CREATE TABLE section (section_id TEXT PRIMARY KEY, article_id TEXT, title TEXT)",
            "CREATE TABLE article_media_type (article_id TEXT PRIMARY KEY, media_type TEXT)",
            "CREATE TABLE author (author_id TEXT PRIMARY KEY, article_id TEXT, name TEXT)",
            "CREATE TABLE article_date (article_id TEXT PRIMARY KEY, date TEXT)",
            "CREATE TABLE aip_date (journal_id TEXT PRIMARY KEY, date TEXT)",
            "CREATE TABLE issue_date (journal_id TEXT PRIMARY KEY, date TEXT)",
            "CREATE TABLE aim_and_scope (journal_id TEXT PRIMARY KEY, content TEXT)",
            "CREATE TABLE editors_and_board (journal_id TEXT PRIMARY KEY, content TEXT)",
            "CREATE TABLE file_size (article_id TEXT PRIMARY KEY, size INTEGER)",
            "CREATE TABLE new_aip_table (journal_id TEXT PRIMARY KEY, aip_count INTEGER)",
            "CREATE TABLE highlight_object (highlight_id TEXT PRIMARY KEY, article_id TEXT, text TEXT)",
            "CREATE TABLE announcements (announcement_id TEXT PRIMARY KEY, journal_id TEXT, title TEXT, content TEXT)",
            "CREATE TABLE license (license_id TEXT PRIMARY KEY, journal_id TEXT, expiry_date TEXT)",
            "CREATE TABLE AuthenticationTbl (auth_type TEXT PRIMARY KEY, is_authenticated INTEGER)",
            "CREATE TABLE top_articles (article_id TEXT PRIMARY KEY, journal_id TEXT, rank INTEGER)",
            "CREATE TABLE dates (journal_id TEXT PRIMARY KEY, last_updated TEXT)",
            "CREATE TABLE open_access (journal_id TEXT PRIMARY KEY, is_open_access INTEGER)",
            "CREATE TABLE feed_central_app (feed_id TEXT PRIMARY KEY, title TEXT, url TEXT)",
            "CREATE TABLE feed_entries (entry_id TEXT PRIMARY KEY, feed_id TEXT, title TEXT, link TEXT)",
            "CREATE TABLE feed_central_journal (feed_id TEXT PRIMARY KEY, journal_id TEXT, title TEXT, url TEXT)",
            "CREATE TABLE journal_themes (journal_id TEXT PRIMARY KEY, color TEXT)",
            "CREATE TABLE app_theme (theme_key TEXT PRIMARY KEY, color TEXT)",
            "CREATE TABLE search_history (query TEXT PRIMARY KEY, searched_at INTEGER)",
            "CREATE TABLE users (user_id TEXT PRIMARY KEY, name TEXT)",
            "CREATE TABLE journal_user (journal_id TEXT, user_id TEXT, PRIMARY KEY (journal_id, user_id))",
            "CREATE TABLE sequential_download (_id INTEGER PRIMARY KEY, url TEXT, file_name TEXT)",
            "CREATE TABLE parallel_download (_id INTEGER PRIMARY KEY, url TEXT, file_name TEXT)",
            "CREATE TABLE push_segment (segment_id TEXT PRIMARY KEY, name TEXT)",
            "CREATE TABLE push_section (section_id TEXT PRIMARY KEY, name TEXT)"
    };

    private static DBHelper ourInstance;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized, so two threads calling at once cannot build two helpers. Only the first call's
     * application context is kept, so the lasting instance holds no Activity; later calls ignore
     * their context argument.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new DBHelper(context.getApplicationContext());
        }
        return ourInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction. If any statement throws, none of
        // the tables are kept, and the next open tries the whole list again.
        for (String createTable : CREATE_TABLES) {
            db.execSQL(createTable);
        }
    }

    /**
     * Runs no statements, and onCreate is not called again for an existing file. A table added to
     * CREATE_TABLES together with a higher version therefore reaches an installed database only
     * through code placed here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
