/*
 * Wraps a SQLiteOpenHelper that creates both tables on first open. Every method works through mDb,
 * so open() must run before any call, and mDb is null again after close(). Keyword writes run in a
 * transaction so that replacing a duplicate happens as one step. The rated-users table relies on
 * its primary key to keep each id only once.
 */
package com.jaldeza.apps.yaarri.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's second, small SQLite store (separate from db.DBAdapter): the search keyword history and
 * the ids of users this device has already rated. Call open() before use and close() after.
 */
public class DataBaseAdapter {

    static final String DATABASE_NAME = "yaarri_local.db";
    static final int DATABASE_VERSION = 1;
    static final String TABLE_KEYWORDS = "search_keywords";
    static final String COLUMN_KEYWORD = "keyword";
    static final String TABLE_RATED = "rated_users";
    static final String COLUMN_USER_ID = "user_id";

    private final DatabaseHelper mHelper;
    /**
     * Null until open() and again after close().
     */
    private SQLiteDatabase mDb;

    public DataBaseAdapter(Context context) {
        mHelper = new DatabaseHelper(context.getApplicationContext());
    }

    public DataBaseAdapter open() {
        mDb = mHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper closes the shared database, so any later call needs open() again.
        mHelper.close();
        mDb = null;
    }

    /**
     * Stores a searched name. A keyword already stored (ignoring case) is moved to the top, with the
     * new spelling, rather than added twice; a blank keyword is not stored. Every caller passes null
     * for the other five values, so they are not kept.
     */
    public void insertNameKeywords(String keyword, String value2, String value3, String value4, String value5, String value6) {
        if (keyword == null || keyword.trim().length() == 0) {
            return;
        }
        // The delete and the insert commit together. If the insert throws, endTransaction runs
        // without success and rolls back the delete too.
        mDb.beginTransaction();
        try {
            // COLLATE NOCASE ignores ASCII case, so a stored "Anna" is removed when "anna" is
            // inserted. The insert below then gives "anna" a new, higher _id, so it sorts first.
            mDb.delete(TABLE_KEYWORDS, COLUMN_KEYWORD + " = ? COLLATE NOCASE", new String[]{keyword});
            ContentValues values = new ContentValues();
            values.put(COLUMN_KEYWORD, keyword);
            mDb.insert(TABLE_KEYWORDS, null, values);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * The stored keywords, most recent first, each once.
     */
    public ArrayList<String> selectNameKeywords() {
        ArrayList<String> keywords = new ArrayList<String>();
        // _id grows with every insert, so the newest keyword has the highest.
        Cursor cursor = mDb.query(TABLE_KEYWORDS, new String[]{COLUMN_KEYWORD}, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                keywords.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return keywords;
    }

    /**
     * Records that this device has rated the user.
     */
    public void insertRateId(String userId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, userId);
        // With user_id as the primary key, CONFLICT_IGNORE turns a repeat of the same id into a
        // no-op instead of an error.
        mDb.insertWithOnConflict(TABLE_RATED, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * True when this device has already rated the user.
     */
    public boolean getRatingIds(String userId) {
        // A null id is reported as not rated without running a query.
        if (userId == null) {
            return false;
        }
        Cursor cursor = mDb.query(TABLE_RATED, new String[]{COLUMN_USER_ID}, COLUMN_USER_ID + " = ?",
                new String[]{userId}, null, null, null);
        try {
            // Only whether a row exists matters here; the primary key allows at most one.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT stops _id from reusing the values of deleted rows, which the
            // newest-first order depends on.
            db.execSQL("CREATE TABLE " + TABLE_KEYWORDS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_KEYWORD + " TEXT NOT NULL)");
            // Declaring user_id as TEXT PRIMARY KEY is what makes insertRateId's conflict rule
            // apply.
            db.execSQL("CREATE TABLE " + TABLE_RATED + " (" + COLUMN_USER_ID + " TEXT PRIMARY KEY)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
