/*
 * Wraps one SQLite connection for local copies of favourite profiles, likes, block states, chat
 * states and push notifications, each kept in its own table. A caller builds the adapter and calls
 * openDatabase, which stores the writable connection from DBHelper in the db field. Most other
 * methods read that field, and closeDatabase closes it. Writes map model getters or plain strings
 * to ContentValues columns, lookups bind the user id as an argument, and existence checks count
 * cursor rows. Four of the bulk deletes fetch the connection from the helper themselves instead of
 * reading the field.
 */
package com.jaldeza.apps.yaarri.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.jaldeza.apps.yaarri.model.FeaturedProfile;
import com.jaldeza.apps.yaarri.model.GCMNotification;
import com.jaldeza.apps.yaarri.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

	/**
	 * Connection set by openDatabase; it stays null until then, so a method that reads it before
	 * openDatabase throws a NullPointerException.
	 */
	private SQLiteDatabase db;
	/**
	 * Owns the database file and its schema; the adapter asks it for the connection.
	 */
	private DBHelper dbHelper;
	/**
	 * Kept so the database file can be found and deleted by name.
	 */
	private Context contxt;

	public DBAdapter(Context context) {
		contxt = context;
		dbHelper = new DBHelper(context);
	}

	/**
	 * Returns this so construction and opening can be chained, e.g. new
	 * DBAdapter(ctx).openDatabase(). The helper creates or upgrades the schema the first time a
	 * connection is opened.
	 */
	public DBAdapter openDatabase() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void closeDatabase() {
		// This is the same object the helper caches, so closing it here closes the helper's
		// connection too; the adapter needs openDatabase again before further use.
		db.close();
	}

	public SQLiteDatabase getDataBaseInstance() {
		return db;
	}

	public void deleteDatabase() {
		// Deletes the database by name through the context; if it is opened afresh afterwards, the
		// helper's onCreate builds the tables again.
		contxt.deleteDatabase(DBReference.DATABASE_NAME);
	}

	public boolean doesDatabaseExist() {
		// Looks only for the file on disk and does not open it.
		File dbFile = contxt.getDatabasePath(DBReference.DATABASE_NAME);
		return dbFile.exists();
	}

	/*
     * getting count of records from the favourites table
     * 
     * @return count
     */
	public int getRecordCount() {
		// Fetches every row just to count them, so the cost grows with the size of the table.
		String countQuery = "SELECT  * FROM " + DBReference.FAV_RECORD_TABLE;
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	/*
    * getting count of records from the likes table
    *
    * @return count
    */
	public int getRecordCountfromLikes() {
		// Same counting as getRecordCount, but against like_master.
		String countQuery = "SELECT  * FROM like_master";
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	/**
	 * Inserts one favourite row built from a User, one column per getter, and returns the new row
	 * id. Android's insert returns -1 instead of throwing when SQLite rejects the row.
	 */
	public long saveFav(User favItemInfo) {
		long dbid = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put(DBReference.USER_ID, favItemInfo.getUserId());
		contentValues.put(DBReference.LOCATION, favItemInfo.getLocation());
		contentValues.put(DBReference.NAME, favItemInfo.getName());
		contentValues.put(DBReference.GENDER, favItemInfo.getGender());
		contentValues.put(DBReference.IMG_URL, favItemInfo.getProfilePic());
		contentValues.put(DBReference.AGE, favItemInfo.getAge());
		contentValues.put("voiceurl", favItemInfo.getVoiceUrl());
		contentValues.put("mobileno",
				favItemInfo.getMobileNumber());
		contentValues.put("loginstatus",
				favItemInfo.getLoginStatus());
		contentValues.put("loginstatuschat",
				favItemInfo.getLoginStatusChat());
		contentValues.put("rosterid", favItemInfo.getRoasterID());

		contentValues.put("dateofbirth", favItemInfo.getDob());
		contentValues.put("herefor", favItemInfo.getHereFor());
		contentValues.put("interest", favItemInfo.getInterest());
		contentValues.put("city", favItemInfo.getCity());
		contentValues.put("userrating", favItemInfo.getUserRating());
		contentValues.put("preference", favItemInfo.getPreference());
		contentValues.put("about", favItemInfo.getAbout());
		// profilepic is filled from getImgUrl, while the IMG_URL column above is filled from
		// getProfilePic; code that reads these columns back must use the same pairing.
		contentValues.put("profilepic", favItemInfo.getImgUrl());
		contentValues.put("like_status", favItemInfo.getLikeStatus());
		contentValues.put("num_likes", favItemInfo.getNumLikes());

		contentValues.put("work_edu", favItemInfo.getWorkedu());
		contentValues.put("drinking", favItemInfo.getDrinking());
		contentValues.put("smoking", favItemInfo.getSmoking());
		contentValues.put("relationship", favItemInfo.getRelationship());
		contentValues.put("iamherefor", favItemInfo.getHereforprofile());
		contentValues.put("profileType", favItemInfo.getProfileType());



		// No check for an existing row with this user id is made here; whether a second row is
		// allowed depends on the table's create statement. getRecordExists can be used to check
		// first.
		dbid = db.insert(DBReference.FAV_RECORD_TABLE, null, contentValues);
		return dbid;
	}

	public void deleteAllFavs() {
		try {
			// The helper returns its cached connection, which is the same object openDatabase
			// stored, so it is left open for the adapter's other methods.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String queryDeleteAll = "delete from " + DBReference.FAV_RECORD_TABLE;
			db.execSQL(queryDeleteAll);
		} catch (Exception ex) {
			// The failure is reported and swallowed, so the caller cannot tell whether any rows
			// were removed.
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
	}
	/**
	 * Clears every notification row, whether it is read or unread.
	 */
	public void deleteAllNotifications() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String queryDeleteAllnotif= "delete from " + DBReference.NOTIFICATIONS_RECORD_TABLE;
			db.execSQL(queryDeleteAllnotif);

		} catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
	}
	/**
	 * Builds a like_master row from a FeaturedProfile. Columns the profile has no value for are
	 * stored as empty strings, not left null: location, date of birth, interest, rating,
	 * preference and profilepic.
	 */
	public long saveLike(FeaturedProfile favItemInfo) {
		long dbid = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put(DBReference.USER_ID, favItemInfo.getUserID());
		contentValues.put(DBReference.LOCATION, "");
		contentValues.put(DBReference.NAME, favItemInfo.getUserName());
		contentValues.put(DBReference.GENDER, favItemInfo.getGender());
		contentValues.put(DBReference.IMG_URL, favItemInfo.getProfilePic());
		contentValues.put(DBReference.AGE, favItemInfo.getAge());
		contentValues.put("voiceurl", favItemInfo.getVoiceUrl());
		contentValues.put("mobileno",
				favItemInfo.getPhoneNumber());
		contentValues.put("loginstatus",
				favItemInfo.getLoginStatus());
		contentValues.put("loginstatuschat",
				favItemInfo.getLoginStatusChat());
		contentValues.put("rosterid", favItemInfo.getRosterId());

		contentValues.put("dateofbirth", "");
		contentValues.put("herefor", favItemInfo.getHereforprofile());
		contentValues.put("interest", "");
		contentValues.put("city", favItemInfo.getCity());
		contentValues.put("userrating", "");
		contentValues.put("preference", "");

		contentValues.put("about", favItemInfo.getAbout());
		contentValues.put("profilepic", "");
		contentValues.put("like_status", favItemInfo.getLikeStatus());
		contentValues.put("num_likes", favItemInfo.getNumLikes());

		// Returns the new row id, or -1 when the insert fails.
		dbid = db.insert("like_master", null, contentValues);
		return dbid;
	}

	/**
	 * Store likes from profile activity
	 *
	 *
	 *            Here: UserID - 1 , UserName - 2 ,Like status -3, Number of
	 *            likes- 4
	 */
	public synchronized long saveLikefromProfileActivity(String userid, String username,String likestatus,String numlikes) {

		// Only the user id, name, like status and count are set; the other like_master columns
		// take the table's defaults. The synchronized modifier serialises calls on this adapter
		// instance only.
		long dbid = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put(DBReference.USER_ID, userid);
		contentValues.put(DBReference.NAME, username);
		contentValues.put("like_status", likestatus);
		contentValues.put("num_likes", numlikes);


		dbid = db.insert("like_master", null, contentValues);
		return dbid;
	}

	/**
	 * Store BLOCK status from profile activity
	 */
	public synchronized long saveBlockfromProfileActivity(String userid, String blockstatus) {

		// Inserts a new block row. updateBlockfromProfileActivity changes an existing one, and
		// getRecordExistsFromBlock tells a caller which of the two applies.
		long dbid = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put(DBReference.USER_ID, userid);
		contentValues.put("blockstatus", blockstatus);


		dbid = db.insert("block_master", null, contentValues);
		return dbid;
	}
	/**
	 * Overwrites blockstatus on every row for this user and returns how many rows changed; the
	 * result is 0 when the user has no block row.
	 */
	public int updateBlockfromProfileActivity(String userid, String blockstatus) {
		int rowsChanged = 0;
		ContentValues contentValues = new ContentValues();
		contentValues.put("blockstatus", blockstatus);
		rowsChanged = db.update("block_master", contentValues,  DBReference.USER_ID
				+ " = ?", new String[] {String.valueOf(userid)});

		return rowsChanged;
	}
	/**
	 * Update likes in Like master
	 *
	 *
	 * @param String
	 *            params: Here: UserID - 1, UserName - 2, Likestatus -3,
	 *            Numlikes - 4
	 * @return int
	 */
	public int updateLikefromProfileActivity(String userid, String username,String likestatus,String numlikes) {
		// Changes the name, like status and count on every like_master row for the user. A result
		// of 0 means no row exists yet, and saveLikefromProfileActivity can add one.
		int rowsChanged = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put(DBReference.NAME, username);
		contentValues.put("like_status", likestatus);
		contentValues.put("num_likes", numlikes);
		rowsChanged = db.update("like_master", contentValues,  DBReference.USER_ID
				+ " = ?", new String[] {String.valueOf(userid)});

		return rowsChanged;
	}
	/**
	 * Returns true when one or more favourite rows match. String.valueOf turns a null id into the
	 * text "null", so a null argument matches only rows whose user id is that text.
	 */
	public boolean getRecordExists(String userID) {
		boolean isRecordAvailable = false;
		String query = "SELECT  * FROM " + DBReference.FAV_RECORD_TABLE
				+ " WHERE " + DBReference.USER_ID + " = ?";
		Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(userID)});
		int count = 0;
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
		}


		if (cursor != null)
			cursor.close();

		isRecordAvailable = count > 0 ? true : false;
		return isRecordAvailable;
	}
	/**
	 * Same check as getRecordExists, against like_master.
	 */
	public boolean getRecordExistsFromLike(String userID) {
		boolean isRecordAvailable = false;
		String query = "SELECT  * FROM like_master WHERE " + DBReference.USER_ID + " = ?";
		Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(userID)});
		int count = 0;
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
		}


		if (cursor != null)
			cursor.close();

		isRecordAvailable = count > 0 ? true : false;
		return isRecordAvailable;
	}
	/**
	 * Same check against block_master, so a caller can choose between saving and updating a block
	 * row.
	 */
	public boolean getRecordExistsFromBlock(String userID) {
		boolean isRecordAvailable = false;
		String query = "SELECT  * FROM block_master WHERE " + DBReference.USER_ID + " = ?";
		Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(userID)});
		int count = 0;
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
		}


		if (cursor != null)
			cursor.close();

		isRecordAvailable = count > 0 ? true : false;
		return isRecordAvailable;
	}
	/**
	 * Removes every block row for the user. The method returns nothing, so a caller cannot tell
	 * whether a row was there.
	 */
	public void updateRecordRemoveFromBlock(String userID) {
		String query = "DELETE FROM block_master WHERE " + DBReference.USER_ID + " = ?";
		Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(userID)});
		int count = 0;
		// getCount() makes the cursor run the statement
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
		}


		if (cursor != null)
			cursor.close();


	}


	/**
	 * Reads the like_master rows for the user into one User. Each matching row overwrites the same
	 * fields, so when there are duplicates the last row read wins. With no match, or after an
	 * exception (which is printed), the result is a User with only default fields; the method
	 * never returns null.
	 */
	public synchronized User getLIKESRecordWithUserID(String userID) {
		User favItemInfo = new User();
		String[] args = new String[] {userID};
		String queueQuery = "SELECT  * FROM like_master" + " where "
				+ DBReference.USER_ID + "= ?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(queueQuery, args);
			// moveToFirst is false on an empty result, so the loop body never runs and the User
			// keeps its defaults.
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					favItemInfo.setId(cursor.getString(cursor
							.getColumnIndex(DBReference._ID)));
					favItemInfo.setUserId(cursor.getString(cursor
							.getColumnIndex(DBReference.USER_ID)));

					favItemInfo.setName(cursor.getString(cursor
							.getColumnIndex(DBReference.NAME)));
					favItemInfo.setNumLikes(cursor.getString(cursor
							.getColumnIndex("num_likes")));
					favItemInfo.setLikeStatus(cursor.getString(cursor
							.getColumnIndex("like_status")));

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the cursor even when a column read throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return favItemInfo;
	}
	public void deleteFav(String userid) {
		// Deletes all favourite rows for the user; nothing fails if there are none.
		db.delete(DBReference.FAV_RECORD_TABLE,DBReference.USER_ID + " = ?", new String[] {String.valueOf(userid)});

	}
	public void deleteLikes(String userid) {
		// Deletes all like rows for the user, the like_master counterpart of deleteFav.
		db.delete("like_master",DBReference.USER_ID + " = ?", new String[] {String.valueOf(userid)});

	}
	/**
	 * Deleting all records from likeTable
	 */

	public  synchronized void deleteAllRecordsFromLikeTable() {
		// A null where clause deletes every row. Unlike the other bulk deletes, this one uses the
		// db field, so if openDatabase has not run, the NullPointerException is caught and printed
		// like any other failure.
		try {
			db.delete("like_master", null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	////notifications
	public int getNotificationsCount() {
		// Unread rows are those whose READ column holds the text '0'. setNotificationRead and
		// setNotificationsAllRead write '1'.
		String query = "SELECT  * FROM " + DBReference.NOTIFICATIONS_RECORD_TABLE
				+ " WHERE " + DBReference.READ + " = '0'";
		Cursor cursor = db.rawQuery(query, null);
		int count = 0;
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
		}

		if (cursor != null)
			cursor.close();

		return count;
	}
	public void setNotificationsAllRead() {
		ContentValues values = new ContentValues();
		values.put(DBReference.READ, "1");
		// A null where clause marks every notification as read.
		db.update(DBReference.NOTIFICATIONS_RECORD_TABLE, values,
				null,null);
	}
	/**
	 * Matches the column named id and returns the number of rows changed.
	 */
	public int setNotificationRead(String id) {
		ContentValues values = new ContentValues();
		values.put(DBReference.READ, "1");
		// update on id
		return db.update(DBReference.NOTIFICATIONS_RECORD_TABLE, values,
				"id = ?", new String[] { id });
	}
	/**
	 * Stores one received notification. The read flag is not set here, so it takes the table's
	 * default, and getNotificationsCount counts the row only if that default is '0'.
	 */
	public long insertNotification(String imagenotif, String not_id,
								   String message, String notificationTitle,
								   String longDescription, String userid, String notifdate) {
		long dbid = 0;
		ContentValues contentValues = new ContentValues();

		contentValues.put(DBReference.USER_ID, userid);
		contentValues.put(DBReference.MESSAGE, message);

		contentValues.put(DBReference.TITLE, notificationTitle);
		contentValues.put(DBReference.NOTIFICATION_ID, not_id);
		contentValues.put(DBReference.LONG_DESCRIPTION, longDescription);
		contentValues.put("date_notification", notifdate);
		contentValues.put("image_notification", imagenotif);

		dbid = db.insert(DBReference.NOTIFICATIONS_RECORD_TABLE, null, contentValues);
		return dbid;
	}
	/**
	 * The argument is matched against the id column of the notifications table, not against
	 * USER_ID.
	 */
	public int deleteNotification(String userID) {
		return db.delete(DBReference.NOTIFICATIONS_RECORD_TABLE,
				"id = ?", new String[] {String.valueOf(userID)});
	}
	/**
	 * Returns all notifications, newest first by id, each row copied into a GCMNotification. On an
	 * empty table the list comes back empty, never null.
	 */
	public List<GCMNotification> getnotificationList() {
		List<GCMNotification> childNotificationList = new ArrayList<GCMNotification>();
		String queueQuery = "SELECT  * FROM " + DBReference.NOTIFICATIONS_RECORD_TABLE+" ORDER BY id DESC";

		Cursor cursor = db.rawQuery(queueQuery, null);
		if ((cursor != null) && (cursor.moveToFirst())) {
			do {
				GCMNotification notification = new GCMNotification();
				notification.setId(cursor.getString(cursor.getColumnIndex(DBReference._ID)));
				notification.setDescription(cursor.getString(cursor.getColumnIndex(DBReference.LONG_DESCRIPTION)));
				notification.setNotificationid(cursor.getString(cursor.getColumnIndex(DBReference.NOTIFICATION_ID)));
				notification.setUserId(cursor.getString(cursor.getColumnIndex(DBReference.USER_ID)));
				notification.setIsRead(cursor.getString(cursor.getColumnIndex(DBReference.READ)));
				notification.setMessage(cursor.getString(cursor.getColumnIndex(DBReference.MESSAGE)));
				notification.setImageIcon(cursor.getString(cursor.getColumnIndex("image_notification")));
				// The date is read in its own try block, so a failure there is reported and leaves
				// only the date unset; the rest of the row is still added.
				try {
					notification.setDate(cursor.getString(cursor.getColumnIndex("date_notification")));
				}catch (Exception e) {
					Crashlytics.logException(e);
				}


				childNotificationList.add(notification);
			} while (cursor.moveToNext());
		}

		if (cursor != null)
			cursor.close();
		return childNotificationList;
	}
///chat starts
	public void deleteAllChatStatus() {
		try {
			// Same pattern as deleteAllFavs: the shared helper connection stays open.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String queryDeleteAll = "delete from chat_master";
			db.execSQL(queryDeleteAll);
		} catch (Exception ex) {
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Sets chatStatus on every chat row for the user and returns the number changed. A result of 0
	 * means the user has no chat row yet, which savechatStatus can add.
	 */
	public int updatechatStatus(String userid, String chatstatus) {

		int rowsChanged = 0;

		ContentValues contentValues = new ContentValues();
		contentValues.put("chatStatus", chatstatus);
		rowsChanged = db.update("chat_master", contentValues,  DBReference.USER_ID
				+ " = ?", new String[] { userid });

		return rowsChanged;
	}

	/**
	 * Returns the number of chat rows for the user rather than a boolean, so a value above 1 shows
	 * duplicate rows. The query and the count are written to the error log.
	 */
	public int checkIfUserExist(String userID) {
		int count = 0;

		String query = "SELECT  * FROM chat_master"
				+ " WHERE " + DBReference.USER_ID + " = ?";
		Log.e("query result is", " checkIfUserExist----" +  query);
		Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(userID)});

		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
		}

		if (cursor != null)
			cursor.close();


		Log.e(" user count is", count + "");
		return count;
	}

	/**
	 * Returns the chatStatus of the last matching row read, or the empty string when the user has
	 * no row. The first two column names are only logged.
	 */
	public String getchatStatus(String userID) {
		String query = "SELECT  * FROM chat_master"
				+ " WHERE " + DBReference.USER_ID + " = ?";

		Log.e("query result is", "" + query);
		String Name;
		String SName;
		String CHATSTATUS = "";
		Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(userID)});
		if ((cursor != null) && (cursor.moveToFirst())) {


			do {
				///checking the column_name and details
				Name = cursor.getColumnName(0);
				SName = cursor.getColumnName(1);

				Log.e("name result is", "" + Name);
				Log.e("sname result is", "" + SName);
				CHATSTATUS = cursor.getString(cursor
						.getColumnIndex("chatStatus"));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return CHATSTATUS;
	}

	/**
	 * Store a user's chat status into database
	 *
	 * @param
	 *            UserID and its chat_status
	 */

	public synchronized long savechatStatus(String userid,
											String chatstatus) {

		long dbid = 0;

		ContentValues contentValues = new ContentValues();

		contentValues.put(DBReference.USER_ID, userid);
		contentValues.put("chatStatus", chatstatus);
		// Always inserts. A second call for the same user adds another row unless the table
		// forbids it, and getchatStatus then reports the last row read.
		dbid = db.insert("chat_master", null, contentValues);
		return dbid;
	}
	public void deleteAllNotification() {
		// This one leaves the connection open, like deleteAllFavs and deleteAllNotifications.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {

			// Same effect as deleteAllNotifications, but through db.delete. The helper call above
			// sits outside the try, so a failure to open the database reaches the caller.
			db.delete(DBReference.NOTIFICATIONS_RECORD_TABLE, null, null);

		} catch (Exception sqlEx) {
			Crashlytics.logException(sqlEx);
		}
	}
}
