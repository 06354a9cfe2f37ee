/*
 * Routes content URIs under one provider authority to SQLite tables and runs queries, inserts,
 * updates and deletes on the writable database obtained from DBHelper. A static UriMatcher turns
 * each path into an integer code, and getTableType maps codes for plain tables to table names
 * while returning null for join and raw-SQL codes, so delete, insert and update reject those.
 * query runs several codes as a complete SQL statement passed in the selection argument and sets a
 * notification URI on each returned cursor, while each write notifies the URI it was called with.
 * applyBatch runs a list of operations inside one transaction, and writes slower than a second are
 * logged with a stack trace.
 */
package com.valronor.stmj.jat.newsstand.prd.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;


public class JBSMContentProvider extends ContentProvider {
    /**
     * Unregistered paths match as NO_MATCH (-1), which getTableType maps to null. Each path is a
     * single segment, so a row URI such as ".../article/5" returned by insert does not match
     * "article" and is rejected as unknown.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes only identify a route, so their values just need to be distinct; they are compared
     * directly in query and insert and used as case labels in getTableType.
     */
    private static final int JOURNALS = 10;
    private static final int ARTICLES = 20;
    private static final int ISSUES = 30;
    private static final int JOURNALS_LINK = 40;
    private static final int CONFIG = 50;
    private static final int SOCIETY_LINK = 60;
    private static final int ARTICLES_REFERENCE = 70;
    private static final int ARTICLES_MEDIA = 80;
    private static final int ARTICLES_AUTHORS = 90;
    private static final int JOURNALS_JOIN_ISSUES = 100;
    private static final int ARTICLES_JOIN_ISSUES = 110;
    private static final int ISSUE_JOIN_ARTICLE = 120;
    private static final int ARTICLE_DATE = 130;
    private static final int AIP_DATE = 150;
    private static final int ISSUE_DATE = 140;
    private static final int AIM_AND_SCOPE = 160;
    private static final int EDITORS = 170;
    private static final int FILE_SIZE = 180;
    private static final int ARTICLE_SEARCH_INFO = 210;
    private static final int ARTICLE_SEARCH_ID = 220;
    private static final int ARTICLE_JOIN_MEDIA = 230;
    private static final int ARTICLE_JOIN_MEDIA_JOURNAL=310;
    private static final int ARTICLE_JOIN_JOURNAL=309;
    private static final int NEW_AIP_COUNT = 240;
    private static final int HIGHLIGHT = 260;
    private static final int ANNOUNCEMENT = 270;
    private static final int NOTES = 271;
    private static final int ACCESS_CONTROLLER = 272;

    private static final int LICENSE=280;
    private static final int AUTHENTICATION=281;
    private static final int ARTICLES_JOIN_FILE_SIZE = 290;
    private static final int TOP_ARTICLES = 300;
    private static final int DATES = 301;
    private static final int OPEN_ACCESS = 302;
    private static final int FEED_CENTRAL_APP = 303;
    private static final int FEED_ENTRIES = 304;
    private static final int FEED_CENTRAL_JOURNAL = 305;
    private static final int JOURNAL_THEMES = 306;
    private static final int APP_THEME = 307;
    private static final int SEARCH_HISTORY = 308;
    private static final int USERS = 311;
    private static final int JOURNAL_USER = 312;
    private static final int SEQUENTIAL_DOWNLOAD_TABLE = 313;
    private static final int PARALLEL_DOWNLOAD_TABLE = 314;
    private static final int PUSH_SEGMENT_TABLE = 315;
    private static final int PUSH_SECTION_TABLE = 316;

    /**
     * Threshold in milliseconds; an operation is logged only when it takes strictly longer, so a
     * call of exactly 1000 ms is not reported.
     */
    private static final long LONG_TIME = 1000L;


    static {
        // Each path here that names a plain table also needs a matching case in getTableType, or
        // delete, insert and update will reject it and query will fall through to the unknown-URI
        // error.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "journal", JOURNALS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "article", ARTICLES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "issue", ISSUES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "journal_link", JOURNALS_LINK);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "config", CONFIG);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "society_link", SOCIETY_LINK);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "section", ARTICLES_REFERENCE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "article_media_type", ARTICLES_MEDIA);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "author", ARTICLES_AUTHORS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "JournalJoinIssuesTbl", JOURNALS_JOIN_ISSUES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "ArticleJoinIssuesTbl", ARTICLES_JOIN_ISSUES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID", ISSUE_JOIN_ARTICLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "article_date", ARTICLE_DATE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "aip_date", AIP_DATE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "issue_date", ISSUE_DATE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "aim_and_scope", AIM_AND_SCOPE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "editors_and_board", EDITORS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "file_size", FILE_SIZE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "article_search_info", ARTICLE_SEARCH_INFO);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "article_search_id", ARTICLE_SEARCH_ID);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "article_count_media", ARTICLE_JOIN_MEDIA);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider","ArticleJoinJournalTbl",ARTICLE_JOIN_JOURNAL);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider","ArticleJoinJournalTbl",ARTICLE_JOIN_MEDIA_JOURNAL);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "new_aip_table", NEW_AIP_COUNT);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "highlight_object", HIGHLIGHT);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "announcements", ANNOUNCEMENT);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "notes_additional_info", NOTES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "access_controller", ACCESS_CONTROLLER);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "license",LICENSE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "ArticleJoinFileSizeTbl", ARTICLES_JOIN_FILE_SIZE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "AuthenticationTbl",AUTHENTICATION);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "top_articles",TOP_ARTICLES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "dates",DATES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "open_access",OPEN_ACCESS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "feed_central_app",FEED_CENTRAL_APP);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "feed_entries",FEED_ENTRIES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "feed_central_journal",FEED_CENTRAL_JOURNAL);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "journal_themes",JOURNAL_THEMES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "app_theme",APP_THEME);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "search_history",SEARCH_HISTORY);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "users",USERS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "journal_user",JOURNAL_USER);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "sequential_download",SEQUENTIAL_DOWNLOAD_TABLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "parallel_download",PARALLEL_DOWNLOAD_TABLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "push_segment",PUSH_SEGMENT_TABLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.prd.database.provider", "push_section",PUSH_SECTION_TABLE);
    }

    /**
     * Set in onCreate and used by every operation, so none of them can run before onCreate has
     * been called.
     */
    private DBHelper mDbHelper;

    /**
     * Opens a transaction, then applies each operation in order, passing the results array so that
     * later operations can use values produced by earlier ones through back-references.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final int numOperations = operations.size();
        final ContentProviderResult[] results = new ContentProviderResult[numOperations];
        db.beginTransaction();
        try {
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only if every operation applied without throwing; if any throws, the
            // transaction is ended without being marked successful, so writes made through this
            // database in it are rolled back and the exception propagates to the caller.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    /**
     * Deletes rows of the table mapped from the URI using the caller's selection and returns the
     * number of rows removed; join and raw-SQL codes have no table and throw
     * IllegalArgumentException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        long start = System.currentTimeMillis();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        String table = getTableType(uriType);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // A null selection makes SQLiteDatabase delete every row in the table.
        rowsDeleted = db.delete(table, selection, selectionArgs);

        /* Notify all changes */
        getContext().getContentResolver().notifyChange(uri, null);

        // Elapsed time is measured again for the message, so the logged figure can be slightly
        // larger than the value that passed this check; for example, a delete taking 1500 ms logs
        // "took 1500 ms".
        if ((System.currentTimeMillis() - start) > LONG_TIME) {
            // The exception is never thrown; it is created only so the log entry carries the
            // calling stack trace.
            Exception e = new Exception();
            String message = "Long executing delete, took " + (System.currentTimeMillis() - start) + " ms";
            Log.d("DbDebug", message);
            String t = "Delete: uri:" + uri +
                    ", uritype: " + uriType;
            Log.d("DbDebug", t, e);
        }
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts one row into the mapped table, choosing the conflict rule by URI code, and returns
     * the given URI with the new row id appended.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long start = System.currentTimeMillis();
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String table = getTableType(uriType);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // insertWithOnConflict returns -1 when the insert fails, so callers can receive a URI
        // ending in "/-1".
        long id = 0;

        // These tables keep the existing row on conflict; all others replace it
        if (uriType == LICENSE || uriType == ARTICLES || uriType == FILE_SIZE || uriType == ANNOUNCEMENT)
            id = db.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        else
            id = db.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // Observers are notified on the URI that was passed in, not on the row URI returned below,
        // so cursors watching the table URI are refreshed.
        getContext().getContentResolver().notifyChange(uri, null);

        if ((System.currentTimeMillis() - start) > LONG_TIME) {
            Exception e = new Exception();
            String message = "Long executing insert, took " + (System.currentTimeMillis() - start) + " ms";
            Log.d("DbDebug", message);
            String t = "INSERT: uri:" + uri +
                    ", uritype: " + uriType;
            Log.d("DbDebug", t, e);
        }
        // For example, inserting through ".../journal" that yields row id 12 returns
        // ".../journal/12".
        return Uri.parse(uri + "/" + id);
    }

    /**
     * Only gets the shared helper here; the database itself is opened lazily by the first
     * operation that calls getWritableDatabase.
     */
    @Override
    public boolean onCreate() {

        mDbHelper = DBHelper.getInstance(getContext());
        return false;


    }

    /**
     * Chooses between a structured table query and running the selection as raw SQL depending on
     * the URI code, then sets which URI the cursor watches for changes.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            Cursor cursor = null;
            int uriType = sURIMatcher.match(uri);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // For these codes the selection must hold a complete SQL statement; projection,
            // selectionArgs and sortOrder are ignored.
            if ((uriType == ARTICLE_JOIN_JOURNAL) || (uriType == ARTICLE_JOIN_MEDIA_JOURNAL)) {
                cursor = db.rawQuery(selection, null);
            } else if (uriType == JOURNALS_JOIN_ISSUES) {
                // Runs a fixed join from DatabaseQueries, so every argument the caller passed is
                // ignored for this code.
                cursor = db.rawQuery(DatabaseQueries.getQueryForJournalIssueJoin(), null);
            } else if (uriType == FEED_ENTRIES) {
                // Uses a DISTINCT query so duplicate rows in feed_entries are collapsed, with no
                // limit applied.
                cursor = db.query(true, "feed_entries", projection, selection, selectionArgs,
                        null, null, sortOrder, null);
            } else if (uriType == ANNOUNCEMENT) {
                String table = getTableType(uriType);
                cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            } else if (uriType == NOTES) {
                // Returned without a notification URI
                return db.rawQuery(selection, null);
            } else if (uriType == ACCESS_CONTROLLER) {
                cursor = db.rawQuery(selection, null);
            } else if (uriType == ARTICLES_JOIN_ISSUES || uriType == FILE_SIZE || uriType == ARTICLE_SEARCH_INFO
                    || uriType == ARTICLE_SEARCH_ID || uriType == ARTICLE_JOIN_MEDIA || uriType == ARTICLES_JOIN_FILE_SIZE) {
                // The selection holds the complete SQL statement
                cursor = db.rawQuery(selection, null);
            } else if (uriType == ISSUE_JOIN_ARTICLE) {
                cursor = db.rawQuery(selection, null);
                // The joined cursor watches the issue table URI, so it is refreshed when a write
                // notifies that URI rather than the join path.
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.IssueTable.CONTENT_URI);
                return cursor;
            } else {
                // Default route for plain tables; an unmatched URI or any join code not handled
                // above has no table and is rejected here.
                String table = getTableType(uriType);
                if (table == null) {
                    throw new IllegalArgumentException("Unknown URI: " + uri);
                }
                cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);

            }

            // Join cursors watch the URI of an underlying table, because writes notify table URIs
            // and would never reach a cursor watching only the join path; all other cursors watch
            // the URI they were queried with.
            if (uriType == ARTICLE_JOIN_MEDIA) {
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.ArticleTable.CONTENT_URI);
            } else if (uriType == JOURNALS_JOIN_ISSUES) {
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.JournalsTable.CONTENT_URI);
            } else if (uriType == ARTICLES_JOIN_ISSUES || uriType == ARTICLE_SEARCH_INFO) {
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.ArticleTable.CONTENT_URI);
            } else {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }

            return cursor;
        } catch (Exception e) {
            // Prints the stack trace before rethrowing, so failures such as an unknown URI or bad
            // raw SQL are visible in the log even if the caller swallows the exception.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Updates rows of the mapped table that match the selection and returns how many were changed;
     * unknown, join and raw-SQL codes throw IllegalArgumentException before the database is
     * touched.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long start = System.currentTimeMillis();
        int rowsUpdated;
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String table = getTableType(uriType);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // A null selection makes SQLiteDatabase update every row in the table.
        rowsUpdated = db.update(table, values, selection, selectionArgs);

        /* Notify all changes */
        getContext().getContentResolver().notifyChange(uri, null);

        if ((System.currentTimeMillis() - start) > LONG_TIME) {
            Exception e = new Exception();
            String message = "Long executing update, took " + (System.currentTimeMillis() - start) + " ms";
            Log.d("DbDebug", message);
            // Unlike delete and insert, the slow-update log records the selection instead of the
            // URI code, since the selection identifies which rows were involved.
            String t = "Update: uri:" + uri +
                    ", selection: " + selection;
            Log.d("DbDebug", t, e);
        }

        return rowsUpdated;
    }

    /**
     * Returns the table name for a URI code, or null for any code without a case, which includes
     * NO_MATCH and the join and raw-SQL codes; every name returned equals the path registered for
     * that code.
     */
    private String getTableType(int uriType) {

        String table = null;

        switch (uriType) {
            case JOURNALS:
                table = "journal";
                break;

            case ARTICLES:
                table = "article";
                break;

            case ISSUES:
                table = "issue";
                break;

            case JOURNALS_LINK:
                table = "journal_link";
                break;

            case CONFIG:
                table = "config";
                break;

            case SOCIETY_LINK:
                table = "society_link";
                break;

            case ARTICLES_REFERENCE:
                table = "section";
                break;

            case ARTICLES_MEDIA:
                table = "article_media_type";
                break;

            case ARTICLES_AUTHORS:
                table = "author";
                break;

            case ARTICLE_DATE:
                table = "article_date";
                break;

            case AIP_DATE:
                table = "aip_date";
                break;

            case ISSUE_DATE:
                table = "issue_date";
                break;

            case AIM_AND_SCOPE:
                table = "aim_and_scope";
                break;

            case EDITORS:
                table = "editors_and_board";
                break;

            case FILE_SIZE:
                table = "file_size";
                break;

            case NEW_AIP_COUNT:
                table = "new_aip_table";
                break;

            case HIGHLIGHT:
                table = "highlight_object";
                break;

            case ANNOUNCEMENT:
                table = "announcements";
                break;

            case LICENSE:
                table="license";
                break;

            case AUTHENTICATION:
                table="AuthenticationTbl";
                break;

            case TOP_ARTICLES:
                table="top_articles";
                break;

            case DATES:
                table="dates";
                break;

            case OPEN_ACCESS:
                table="open_access";
                break;

            case FEED_CENTRAL_APP:
                table="feed_central_app";
                break;

            case FEED_ENTRIES:
                table="feed_entries";
                break;

            case FEED_CENTRAL_JOURNAL:
                table="feed_central_journal";
                break;

            case JOURNAL_THEMES:
                table="journal_themes";
                break;

            case APP_THEME:
                table="app_theme";
                break;

            case SEARCH_HISTORY:
                table="search_history";
                break;

            case USERS:
                table="users";
                break;

            case JOURNAL_USER:
                table="journal_user";
                break;

            case SEQUENTIAL_DOWNLOAD_TABLE:
                table = "sequential_download";
                break;

            case PARALLEL_DOWNLOAD_TABLE:
                table = "parallel_download";
                break;

            case PUSH_SEGMENT_TABLE:
                table = "push_segment";
                break;

            case PUSH_SECTION_TABLE:
                table = "push_section";
                break;
        }
        // Callers treat null as an unknown URI, so a code added to the matcher without a case here
        // fails in delete, insert and update.
        return table;
    }
}
