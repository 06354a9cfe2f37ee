package com.valronor.stmj.jat.newsstand.prd.database;

/**
 * SQL that JBSMContentProvider runs for its join URIs.
 */
public final class DatabaseQueries {

    /**
     * Every journal with each of its issues; a journal without issues comes once, its issue
     * columns null.
     */
    public static String getQueryForJournalIssueJoin() {
        // Columns are aliased so the two titles stay apart as journal_title and issue_title; the
        // provider test reads these names.
        return "SELECT journal.journal_id AS journal_id, journal.title AS journal_title, "
                + "issue.issue_id AS issue_id, issue.title AS issue_title, issue.issue_date AS issue_date "
                + "FROM journal LEFT JOIN issue ON journal.journal_id = issue.journal_id";
    }
}
