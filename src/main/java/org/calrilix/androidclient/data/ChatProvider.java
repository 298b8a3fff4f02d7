/*
 * Stores chat messages in one SQLite table reached through exactly one URI. Every operation first
 * checks that the URI equals CONTENT_URI, so the id-suffixed URI that insert returns is rejected
 * by query, update and delete. Writes notify observers of CONTENT_URI, which both the chat screen
 * and the chat service watch; insert always notifies, update and delete only when rows changed.
 * Query cursors are tied to the same URI, so they report later changes too.
 */
package org.calrilix.androidclient.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The chat messages, one row a message, sent or received. Messages are kept Java-escaped, as they
 * travel (StringEscapeUtils.escapeJava), and unescaped for display.
 */
public class ChatProvider extends ContentProvider {

    public static final String AUTHORITY = "org.calrilix.androidclient.provider.Chats";
    public static final String TABLE_NAME = "chats";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /** Columns of CONTENT_URI. */
    public static final class ChatConstants implements BaseColumns {
        /** Time of the message, milliseconds. */
        public static final String DATE = "date";
        /** Bare JID of the other side, e.g. "1002@chat.example". */
        public static final String JID = "jid";
        /** INCOMING or OUTGOING. */
        public static final String FROM_ME = "from_me";
        public static final String MESSAGE = "message";
        /** 1 once an incoming message was shown in its chat; outgoing messages are 1. */
        public static final String READ = "read";
        /** 1 once an outgoing message went to the server; incoming messages are 1. */
        public static final String SENT = "sent";

        public static final int INCOMING = 0;
        public static final int OUTGOING = 1;

        private ChatConstants() {
        }
    }

    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        // The schema is made once in onCreate; onUpgrade is empty, so a schema change here does
        // not reach an existing database.
        db = new SQLiteOpenHelper(getContext(), "chat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                // READ defaults to 0 and SENT to 1, so a row inserted without them counts as
                // unread and already sent; outgoing rows from ChatWindow set SENT = 0 explicitly.
                d.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ChatConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + ChatConstants.DATE + " INTEGER, " + ChatConstants.JID + " TEXT, " + ChatConstants.FROM_ME + " INTEGER, "
                        + ChatConstants.MESSAGE + " TEXT, " + ChatConstants.READ + " INTEGER DEFAULT 0, "
                        + ChatConstants.SENT + " INTEGER DEFAULT 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static void check(Uri uri) {
        // Exact equality: a URI with an appended id or any other path throws
        // IllegalArgumentException.
        if (!CONTENT_URI.equals(uri)) throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private void changed(Uri uri) {
        Context c = getContext();
        c.getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        Cursor c = db.getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        // Observers of this cursor hear of later changes notified on the same URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        // SQLiteDatabase.insert returns -1 when the row is not inserted, and that value is still
        // appended to the returned URI.
        long id = db.getWritableDatabase().insert(TABLE_NAME, null, values);
        changed(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        int n = db.getWritableDatabase().update(TABLE_NAME, values, selection, selectionArgs);
        // Notifying only when rows changed is what stops ChatWindow's re-query and markRead cycle
        // after one pass.
        if (n > 0) changed(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        int n = db.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);
        if (n > 0) changed(uri);
        return n;
    }

    /** Closes the database (for tests; the system never calls it). */
    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // The same type is returned for any URI, without the check the other methods make.
        return "vnd.android.cursor.dir/vnd.calrilix.chat";
    }
}
