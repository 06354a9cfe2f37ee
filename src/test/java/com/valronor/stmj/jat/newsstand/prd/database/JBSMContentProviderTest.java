/*
 * Exercises JBSMContentProvider through the application's ContentResolver. It covers plain CRUD
 * with change notifications, per-table conflict handling, raw and join query URIs, batch atomicity
 * and rejection of unknown paths. Each test uses its own key values, such as round, conflict or
 * joined, so their rows do not collide.
 */
package com.valronor.stmj.jat.newsstand.prd.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JBSMContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static Uri uri(String path) {
        // Builds a table URI the same way JBSMContract does, for paths the contract has no
        // constant for.
        return Uri.parse("content://" + JBSMContract.AUTHORITY + "/" + path);
    }

    /**
     * Takes alternating keys and values, all as strings. An odd count reads past the end of the
     * array and throws ArrayIndexOutOfBoundsException, so callers always pass pairs.
     */
    private static ContentValues values(String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) values.put(keysAndValues[i], keysAndValues[i + 1]);
        return values;
    }

    private String queryOne(Uri uri, String column, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, new String[]{column}, selection, args, null)) {
            // Returns the first row's value of the single projected column, or null when no row
            // matches.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Records whether onChange fired. With a null handler, dispatchChange calls onChange directly
     * on the delivering thread, and the tests read the flag right after the triggering call.
     */
    private static class ChangeObserver extends ContentObserver {
        boolean changed;

        ChangeObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            changed = true;
        }
    }

    @Test
    public void storesQueriesUpdatesAndDeletesRowsTellingObservers() {
        ChangeObserver observer = new ChangeObserver();
        resolver.registerContentObserver(JBSMContract.JournalsTable.CONTENT_URI, false, observer);
        // The insert is expected to notify the journal URI itself. notifyForDescendants is false,
        // so only a change on that exact URI counts.
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", "round", "title", "Old"));
        assertTrue(observer.changed);
        assertEquals("Old", queryOne(JBSMContract.JournalsTable.CONTENT_URI, "title", "journal_id = ?", "round"));
        // update and delete return the number of rows affected, one each here.
        assertEquals(1, resolver.update(JBSMContract.JournalsTable.CONTENT_URI, values("title", "New"), "journal_id = ?", new String[]{"round"}));
        assertEquals("New", queryOne(JBSMContract.JournalsTable.CONTENT_URI, "title", "journal_id = ?", "round"));
        assertEquals(1, resolver.delete(JBSMContract.JournalsTable.CONTENT_URI, "journal_id = ?", new String[]{"round"}));
        assertNull(queryOne(JBSMContract.JournalsTable.CONTENT_URI, "title", "journal_id = ?", "round"));
    }

    @Test
    public void keepsTheOldRowForArticlesAndReplacesItElsewhere() {
        // Two inserts use the same article_id. The article table is expected to keep the first row
        // and ignore the second, while the issue table below replaces the row, so its title
        // becomes Second.
        resolver.insert(JBSMContract.ArticleTable.CONTENT_URI, values("article_id", "conflict", "title", "First"));
        resolver.insert(JBSMContract.ArticleTable.CONTENT_URI, values("article_id", "conflict", "title", "Second"));
        assertEquals("First", queryOne(JBSMContract.ArticleTable.CONTENT_URI, "title", "article_id = ?", "conflict"));
        resolver.insert(JBSMContract.IssueTable.CONTENT_URI, values("issue_id", "conflict", "title", "First"));
        resolver.insert(JBSMContract.IssueTable.CONTENT_URI, values("issue_id", "conflict", "title", "Second"));
        assertEquals("Second", queryOne(JBSMContract.IssueTable.CONTENT_URI, "title", "issue_id = ?", "conflict"));
    }

    @Test
    public void updatesAimAndScopeWithSelectionArgs() {
        resolver.insert(uri("aim_and_scope"), values("journal_id", "aims", "content", "Old"));
        assertEquals(1, resolver.update(uri("aim_and_scope"), values("content", "New"), "journal_id = ?", new String[]{"aims"}));
        assertEquals("New", queryOne(uri("aim_and_scope"), "content", "journal_id = ?", "aims"));
    }

    @Test
    public void runsTheSelectionAsTheStatementOfARawSqlUri() {
        // size is given as the string 42; the INTEGER column's affinity stores it as a number,
        // which getInt reads back.
        resolver.insert(uri("file_size"), values("article_id", "raw", "size", "42"));
        // For this path the provider is expected to run the selection string itself as the SQL.
        // With no projection given, the cursor's only column is size.
        try (Cursor cursor = resolver.query(uri("ArticleJoinFileSizeTbl"), null,
                "SELECT size FROM file_size WHERE article_id = 'raw'", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(42, cursor.getInt(0));
        }
    }

    @Test
    public void joinsJournalsWithTheirIssuesAndWatchesJournals() {
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", "joined", "title", "Joined"));
        resolver.insert(JBSMContract.JournalsTable.CONTENT_URI, values("journal_id", "alone", "title", "Alone"));
        resolver.insert(JBSMContract.IssueTable.CONTENT_URI, values("issue_id", "joined-1", "journal_id", "joined", "title", "One"));
        resolver.insert(JBSMContract.IssueTable.CONTENT_URI, values("issue_id", "joined-2", "journal_id", "joined", "title", "Two"));
        // Expected to run the LEFT JOIN from DatabaseQueries. joined appears once per issue,
        // giving two rows, and alone appears once with null issue columns.
        try (Cursor cursor = resolver.query(uri("JournalJoinIssuesTbl"), null, null, null, null)) {
            int joined = 0, alone = 0;
            while (cursor.moveToNext()) {
                String journalId = cursor.getString(cursor.getColumnIndexOrThrow("journal_id"));
                String issueTitle = cursor.getString(cursor.getColumnIndexOrThrow("issue_title"));
                if (journalId.equals("joined")) joined++;
                if (journalId.equals("alone")) {
                    alone++;
                    assertNull(issueTitle);
                    assertEquals("Alone", cursor.getString(cursor.getColumnIndexOrThrow("journal_title")));
                }
            }
            assertEquals(2, joined);
            assertEquals(1, alone);
            ChangeObserver observer = new ChangeObserver();
            // The join cursor is expected to watch the journal URI, so deleting a journal marks it
            // changed even though the query used another path.
            cursor.registerContentObserver(observer);
            resolver.delete(JBSMContract.JournalsTable.CONTENT_URI, "journal_id = ?", new String[]{"alone"});
            assertTrue(observer.changed);
        }
    }

    @Test
    public void appliesABatchWhollyOrNotAtAll() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The second operation names an unknown table and throws. The test then expects the first
        // insert to have been rolled back, leaving no batch user row.
        operations.add(ContentProviderOperation.newInsert(uri("users")).withValues(values("user_id", "batch", "name", "Kept?")).build());
        operations.add(ContentProviderOperation.newInsert(uri("no_such_table")).withValues(values("user_id", "x")).build());
        try {
            resolver.applyBatch(JBSMContract.AUTHORITY, operations);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertNull(queryOne(uri("users"), "name", "user_id = ?", "batch"));
    }

    @Test
    public void rejectsAnUnknownUri() {
        try {
            // Both insert and query are expected to throw IllegalArgumentException for a path the
            // provider does not match.
            resolver.insert(uri("no_such_table"), values("id", "x"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.query(uri("no_such_table"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
