package com.lanraren.buschecker.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.storage.SearchHistoryDbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores previous search queries in a local SQLite database, keeping the most recent 20.
 */
public class SearchHistory {

    // Logcat tag
    @SuppressWarnings("unused")
    private static final String TAG = SearchHistory.class.getSimpleName();

    /**
     * Not synchronized; concurrent first calls may open the database twice.
     */
    private static SearchHistory instance = null;
    private SQLiteDatabase database = null;

    public static SearchHistory getInstance() {
        if (instance == null) {
            instance = new SearchHistory();
        }
        return instance;
    }

    private SearchHistory() {

        // The helper opens the database at construction, so the first getInstance call does disk
        // work.
        SearchHistoryDbHelper mDbLiteCitySearch = new SearchHistoryDbHelper(MyApplication.instance.getContext());

        // Gets the data repository in write mode
        database = mDbLiteCitySearch.getWritableDatabase();

    }

    /**
     * Adds a new query to the database for use in showing a list of previous search history.
     * @param query the query to record.
     */
    public void addQuery(String query) {

        // Null and empty queries are never recorded.
        if (query != null && query.length() > 0) {

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("QUERY", query);
            // Stored as epoch milliseconds.
            values.put("DATE", (new Date()).getTime());

            // Replace any conflicting row.
            database.insertWithOnConflict(
                    "search_history",
                    null, // Nothing when the columns supplied in values are not nullable
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
            );

            // Trimming after every insert keeps the table at no more than 20 rows.
            trim();
        }
    }

    /**
     * Remove any old records.
     */
    private void trim() {

        // If we have more than 'maximumHistorySize' records, remove the oldest ones.
        int maximumHistorySize = 20;
        // Rows are only deleted once the count goes over 20, e.g. a 21st insert triggers the
        // deletion of one row.
        if (DatabaseUtils.queryNumEntries(database, "search_history") > maximumHistorySize) {

            // Deletes every row beyond the newest 'maximumHistorySize' ones.
            String sql = "_id"+" IN (SELECT "+"_id"+" FROM "+"search_history"+" ORDER BY "+"_id"+" DESC LIMIT -1 OFFSET " + maximumHistorySize + ")";

            // Age is taken from _id order, not DATE; a replaced row gets a new _id and so counts
            // as newest.
            database.delete("search_history", sql, null);
        }
    }

    public List<String> getQueries() {

        // Executes a query against the database, returning a Cursor object.
        Cursor c = database.query(
                "search_history",                  // The table to query.
                null,                              // The columns to return.
                null,                              // The columns for the WHERE clause.
                null,                              // The values for the WHERE clause.
                null,                              // don't group the rows.
                null,                              // don't filter by row groups.
                "_id" + " DESC"                    // The sort order - newest first.
        );

        ArrayList<String> queries = new ArrayList<String>();
        int nameColumn = c.getColumnIndex("QUERY");

        // Works on an empty result too: moveToFirst fails and isAfterLast is already true, so the
        // loop never runs.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            queries.add(
                    // Gets the value from the column in the current row.
                    c.getString(nameColumn)
            );
            c.moveToNext();
        }

        // The cursor is closed once the rows have been read.
        c.close();
        return queries;
    }

    /**
     * Deletes all records stored in the search history.
     */
    public void clear() {
        database.delete("search_history", null, null);
    }
}
