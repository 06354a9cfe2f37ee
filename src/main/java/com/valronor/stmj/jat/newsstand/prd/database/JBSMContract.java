/*
 * Builds the provider's content URIs from its authority, with one nested class per table path.
 */
package com.valronor.stmj.jat.newsstand.prd.database;

import android.net.Uri;

/**
 * The URIs of JBSMContentProvider's tables.
 */
public final class JBSMContract {
    public static final String AUTHORITY = "com.valronor.stmj.jat.newsstand.prd.database.provider";
    /**
     * Each table URI is this base with the table name appended as one path segment, for example
     * journal for JournalsTable.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final class JournalsTable {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("journal").build();
    }

    public static final class IssueTable {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("issue").build();
    }

    public static final class ArticleTable {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("article").build();
    }
}
