/*
 * Serves two SQLite tables of one database through two URIs, and table() maps each exact URI to
 * its table. Any other URI throws IllegalArgumentException, in getType as well. insert replaces on
 * conflict: in the roster table jid is UNIQUE, so inserting an existing jid deletes the old row
 * and adds a new one with a new _id. The profile table has no unique column, so its rows
 * accumulate and readers rely on the latest one. Each write notifies observers of the URI it was
 * given.
 */
package org.calrilix.androidclient.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The roster as the chat server last reported it (CONTENT_URI, written by XMPPService), and the
 * names and pictures of chat users as the backend reported them (PROFILE_IMAGES_URI: jid is the
 * bare user id, without the domain; a later row for the same jid wins).
 */
public class RosterProvider extends ContentProvider {

    public static final String AUTHORITY = "org.calrilix.androidclient.provider.Roster";
    public static final String TABLE_ROSTER = "roster";
    public static final String TABLE_PROFILE_IMAGES = "profile_images";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ROSTER);
    public static final Uri PROFILE_IMAGES_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PROFILE_IMAGES);

    /** Columns of CONTENT_URI. */
    public static final class RosterConstants implements BaseColumns {
        /** Bare JID, e.g. "1002@chat.example". */
        public static final String JID = "jid";
        public static final String ALIAS = "alias";
        /** Ordinal of org.calrilix.androidclient.util.StatusMode. */
        public static final String STATUS_MODE = "status_mode";
        public static final String STATUS_MESSAGE = "status_message";

        private RosterConstants() {
        }
    }

    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "roster.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                // jid UNIQUE is what makes CONFLICT_REPLACE overwrite a contact instead of adding
                // a second row.
                d.execSQL("CREATE TABLE " + TABLE_ROSTER + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + RosterConstants.JID + " TEXT UNIQUE, " + RosterConstants.ALIAS + " TEXT, "
                        + RosterConstants.STATUS_MODE + " INTEGER, " + RosterConstants.STATUS_MESSAGE + " TEXT)");
                // The profile table's column names exist only as literals here.
                d.execSQL("CREATE TABLE " + TABLE_PROFILE_IMAGES + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "jid TEXT, profile_image TEXT, profile_name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Exact URI equality: an appended id or any other path is refused.
     */
    private static String table(Uri uri) {
        if (CONTENT_URI.equals(uri)) return TABLE_ROSTER;
        if (PROFILE_IMAGES_URI.equals(uri)) return TABLE_PROFILE_IMAGES;
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = db.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor is tied to the URI of its own table, so a roster write does not notify
        // profile-image cursors.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // On a conflict the old row is deleted and a new one inserted, so the returned id differs
        // from the old _id.
        long id = db.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = db.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // No notification when nothing changed.
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = db.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    /** Closes the database (for tests; the system never calls it). */
    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // For example "vnd.android.cursor.dir/vnd.calrilix.roster" for CONTENT_URI.
        return "vnd.android.cursor.dir/vnd.calrilix." + table(uri);
    }
}
