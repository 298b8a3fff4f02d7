/*
 * Creates and migrates the SQLite schema, using the statements, name and version held in
 * DBReference. Android's open helper calls onCreate when the file is new and onUpgrade when the
 * stored version is lower than the current one; both happen when DBAdapter first asks for a
 * connection. onCreate builds the five tables. onUpgrade chooses one branch by the stored version
 * and applies the column additions and table creations that version lacks. Each group of
 * statements runs in a try block that reports the error and stops at the first failing statement.
 */
package com.jaldeza.apps.yaarri.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * All the database operations in through DBAdapter class.
 * 
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// A null factory makes the helper use the default cursor factory.
		super(context, DBReference.DATABASE_NAME, null,
				DBReference.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables are created in this order; the first failing statement ends the block, and
		// only its message is logged.
		try {

			db.execSQL(DBReference.CREATE_FAV_RECORD_TABLE);
			db.execSQL(DBReference.CREATE_NOTIFICATION_RECORD_TABLE);
			db.execSQL(DBReference.CREATE_LIKE_RECORD_TABLE);
			db.execSQL(DBReference.CREATE_BLOCK_RECORD_TABLE);
			db.execSQL(DBReference.CREATE_CHAT_RECORD_TABLE);


		} catch (Exception e) {
			Log.d("Test", e.getMessage());
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The branches are exclusive and keyed on the exact old version; any other old version
		// runs nothing.
		if (oldVersion == 1) {
			// From version 1, the favourite table gains all of its later columns and the
			// notification table gains its added columns. If one ALTER fails, for example because
			// the column already exists, the ALTERs after it are skipped.
			try {


				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_VOICE_URL);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_MOBILE_NUMBER);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_LOGIN_STATUS);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_LOGIN_STATUS_CHAT);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_ROASTER_ID);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_DOB);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_HERE_FOR);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_INTEREST);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_CITY);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_USER_RATING);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_PREFERENCE);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_ABOUT);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_PROFILE_PIC);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_NUMLIKES);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_LIKESTATUS);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_WORKEDU);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_DRINKING);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_SMOKING);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_RELATIONSHIP);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_IAMHEREFOR);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_BLOCK_STATUS);
				db.execSQL(DBReference.ALTER_TABLE_NOTIFICATION_TABLE);
				db.execSQL(DBReference.ALTER_TABLE_NOTIFICATION_IMAGE_UPDATE);



			} catch (Exception e) {
				e.printStackTrace();
			}
			// A separate try, so the like, block and chat tables are still created when an ALTER
			// above has failed.
			try{

				db.execSQL(DBReference.CREATE_LIKE_RECORD_TABLE);
				db.execSQL(DBReference.CREATE_BLOCK_RECORD_TABLE);
				db.execSQL(DBReference.CREATE_CHAT_RECORD_TABLE);

		} catch (Exception e) {
				e.printStackTrace();
			}

		}else if (oldVersion == 2){
			try {

				// Version 2 already has the earlier favourite columns, so only the alterations
				// from NUMLIKES onward run here.
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_NUMLIKES);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_LIKESTATUS);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_WORKEDU);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_DRINKING);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_SMOKING);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_RELATIONSHIP);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_IAMHEREFOR);
				db.execSQL(DBReference.ALTER_TABLE_FAV_RECORD_TABLE_BLOCK_STATUS);

				db.execSQL(DBReference.ALTER_TABLE_NOTIFICATION_TABLE);

				db.execSQL(DBReference.ALTER_TABLE_NOTIFICATION_IMAGE_UPDATE);

			} catch (Exception e) {
				e.printStackTrace();
			}
			try{
				db.execSQL(DBReference.CREATE_LIKE_RECORD_TABLE);
				db.execSQL(DBReference.CREATE_BLOCK_RECORD_TABLE);
				db.execSQL(DBReference.CREATE_CHAT_RECORD_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if (oldVersion == 3){
		// From version 3, only the chat and block tables and the notification image change are
		// applied.
		try {
			Log.e("\u00f6n upgraade called","*********");
			db.execSQL(DBReference.CREATE_CHAT_RECORD_TABLE);
			db.execSQL(DBReference.CREATE_BLOCK_RECORD_TABLE);
			db.execSQL(DBReference.ALTER_TABLE_NOTIFICATION_IMAGE_UPDATE);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}else if (oldVersion == 4){
		// From version 4, only the block table and the notification image change are applied.
		try {
			Log.e("\u00f6n upgraade called","*********");
			db.execSQL(DBReference.CREATE_BLOCK_RECORD_TABLE);
			db.execSQL(DBReference.ALTER_TABLE_NOTIFICATION_IMAGE_UPDATE);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}else if (oldVersion == 5){
		// From version 5, only the notification image change is applied.
		try {
			Log.e("\u00f6n upgraade called","*********");
			db.execSQL(DBReference.ALTER_TABLE_NOTIFICATION_IMAGE_UPDATE);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

	}



	}
}
