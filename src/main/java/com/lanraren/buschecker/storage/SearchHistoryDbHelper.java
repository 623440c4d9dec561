/*
 * Creates the SQLite database for search history: one search_history table with a row id, a unique
 * QUERY text and a DATE value.
 */
package com.lanraren.buschecker.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SearchHistoryDbHelper extends SQLiteOpenHelper {

    private static final String TAG = SearchHistoryDbHelper.class.getSimpleName();

    public SearchHistoryDbHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade.
        super(context, "search_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("search_history").append(" (");
        sb.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,");
        sb.append("QUERY").append(" TEXT UNIQUE,");
        sb.append("DATE").append(" LONG);");
        sqLiteDatabase.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Upgrading discards every stored query by dropping the table and recreating it empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS search_history");
        onCreate(sqLiteDatabase);
    }


}
