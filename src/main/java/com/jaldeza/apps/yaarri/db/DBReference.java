/*
 * Holds the SQLite schema as string constants: table and column names, five CREATE TABLE
 * statements, and ALTER TABLE statements that each add one column to the like, favourite or
 * notification table. Several names come from CryptoUtil.decrypt with MyUtils.key at class load,
 * so they are ordinary static fields rather than compile-time constants. Every SQL string that
 * includes one of them is therefore assembled during static initialization. Static fields
 * initialize in textual order, so a name must be declared above any statement that concatenates
 * it. The class only holds values and runs no SQL itself.
 */
package com.jaldeza.apps.yaarri.db;

import com.jaldeza.apps.yaarri.utils.CryptoUtil;
import com.jaldeza.apps.yaarri.utils.MyUtils;

/**
 * This is the db reference contains the tables with column names and some
 * constants.
 * 
 */
public class DBReference {

	/**
	 * Decrypted once when the class initializes. If CryptoUtil.decrypt throws here, the first
	 * access to DBReference fails with ExceptionInInitializerError and later accesses fail with
	 * NoClassDefFoundError.
	 */
	public static final String DATABASE_NAME = CryptoUtil.decrypt(MyUtils.key,
			"");

	/**
	 * Literal names like this one are compile-time constants, so classes that read them get the
	 * value inlined when they compile; changing one means recompiling those classes too.
	 */
	public static final String LIKE_RECORD_TABLE = "like_master";

	/**
	 * This block table is the only table created with IF NOT EXISTS, so rerunning its CREATE
	 * statement on a database that already has it does nothing, while the other CREATE statements
	 * raise an error in that case.
	 */
	public static final String BLOCK_LIST_TABLE = "block_master";

	/**
	 * CREATE_FAV_RECORD_TABLE and every ALTER_TABLE_FAV_* statement embed this decrypted name, so
	 * they all follow any change to the key or ciphertext.
	 */
	public static final String FAV_RECORD_TABLE = CryptoUtil.decrypt(
			MyUtils.key, "");

	/**
	 * The table named here gets only three columns: _ID, CHAT_STATUS and USER_ID.
	 */
	public static final String ALLOW_CHAT_RECORD_TABLE = "chat_master";

	/**
	 * Used by CREATE_NOTIFICATION_RECORD_TABLE and by the two notification ALTER statements at the
	 * end.
	 */
	public static final String NOTIFICATIONS_RECORD_TABLE = CryptoUtil.decrypt(
			MyUtils.key, "");

	/**
	 * _ID is the INTEGER PRIMARY KEY of every created table; in SQLite such a column aliases the
	 * rowid, so an insert that omits it gets a new key assigned.
	 */
	public static final String _ID = CryptoUtil.decrypt(MyUtils.key,
			"");

	/**
	 * USER_ID is declared TEXT in all five tables, so ids are stored and compared as strings.
	 */
	public static final String USER_ID = CryptoUtil.decrypt(MyUtils.key,
			"");

	/**
	 * The ALTER constants spelled ROASTER_ID add this column.
	 */
	public static final String ROSTER_ID = "rosterid";

	public static final String NAME = CryptoUtil.decrypt(MyUtils.key,
			"");

	public static final String AGE = CryptoUtil.decrypt(MyUtils.key,
			"");

	public static final String LOCATION = CryptoUtil.decrypt(MyUtils.key,
			"");

	public static final String GENDER = CryptoUtil.decrypt(MyUtils.key,
			"");

	public static final String IMG_URL = CryptoUtil.decrypt(MyUtils.key,
			"");

	/**
	 * Every column from here through LIKE_STATUS is listed in both the like and favourite CREATE
	 * statements and also has an ALTER statement for each of those tables.
	 */
	public static final String VOICE_URL = "voiceurl";

	public static final String MOBILE_NUMBER = "mobileno";

	public static final String LOGIN_STATUS = "loginstatus";

	public static final String LOGIN_STATUS_CHAT = "loginstatuschat";

	public static final String BLOCK_STATUS = "blockstatus";

	/**
	 * SQLite column names are case-insensitive, so this mixed-case name matches regardless of how
	 * a query spells it.
	 */
	public static final String CHAT_STATUS = "chatStatus";

	/**
	 * These notification columns are decrypted at class load like the other decrypted names above,
	 * and CREATE_NOTIFICATION_RECORD_TABLE picks them up in that order.
	 */
	public static final String NOTIFICATION_ID = CryptoUtil.decrypt(MyUtils.key,"");
	public static final String MESSAGE = CryptoUtil.decrypt(MyUtils.key,"");
	public static final String TITLE = CryptoUtil.decrypt(MyUtils.key,"");
	public static final String LONG_DESCRIPTION = CryptoUtil.decrypt(MyUtils.key,"");
	public static final String USERID = CryptoUtil.decrypt(MyUtils.key,"");
	/**
	 * The notification table declares this column with DEFAULT '0', a text value, so a row
	 * inserted without it holds the string "0".
	 */
	public static final String READ = CryptoUtil.decrypt(MyUtils.key,"");
	/**
	 * Date and NotificationImage are in the notification CREATE statement and also each have an
	 * ALTER statement, for tables made before they were added.
	 */
	public static final String Date = "date_notification";
	public static final String NotificationImage = "image_notification";
	
	public static final String DATE_OF_BIRTH = "dateofbirth";
	public static final String HERE_FOR = "herefor";
	public static final String INTEREST = "interest";
	public static final String CITY = "city";
	public static final String USER_RATING = "userrating";
	public static final String PREFERENCE = "preference";
	public static final String ABOUT = "about";
	public static final String PROFILE_PIC = "profilepic";
	/**
	 * Stored as TEXT like every other non-key column, so an SQL ORDER BY on it compares strings:
	 * "10" sorts before "9".
	 */
	public static final String NUM_LIKES = "num_likes";
	public static final String LIKE_STATUS = "like_status";
	/**
	 * WORK_EDU through PROFILE_TYPE are in the favourite table only; CREATE_LIKE_RECORD_TABLE
	 * stops at LIKE_STATUS.
	 */
	public static final String WORK_EDU = "work_edu";
	public static final String DRINKING = "drinking";
	public static final String SMOKING = "smoking";
	public static final String RELATIONSHIP = "relationship";
	public static final String IAMHEREFOR = "iamherefor";
	public static final String PROFILE_TYPE = "profileType";
	/**
	 * Schema version 6. The CREATE statements give the full current layout, and each ALTER
	 * statement adds one column to a table made from an earlier layout.
	 */
	public static final int DATABASE_VERSION = 6;

	// Creating blocklist record table
	public static final String CREATE_BLOCK_RECORD_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ BLOCK_LIST_TABLE
			+ "("
			+ _ID
			+ " INTEGER PRIMARY KEY," + USER_ID + " TEXT," + BLOCK_STATUS + " TEXT)";

	// Creating like record table
	public static final String CREATE_LIKE_RECORD_TABLE = "CREATE TABLE "
			+ LIKE_RECORD_TABLE + "(" + _ID + " INTEGER PRIMARY KEY,"
			+ USER_ID + " TEXT," + NAME + " TEXT," + AGE + " TEXT,"
			+ LOCATION + " TEXT," + GENDER + " TEXT," + IMG_URL + " TEXT,"
			+ VOICE_URL + " TEXT," + MOBILE_NUMBER + " TEXT,"
			+ LOGIN_STATUS + " TEXT," + LOGIN_STATUS_CHAT + " TEXT,"
			+ ROSTER_ID + " TEXT," + DATE_OF_BIRTH + " TEXT," + HERE_FOR
			+ " TEXT," + INTEREST + " TEXT," + CITY + " TEXT,"
			+ USER_RATING + " TEXT," + PREFERENCE + " TEXT," + ABOUT
			+ " TEXT," + PROFILE_PIC + " TEXT," + NUM_LIKES + " TEXT,"
					+ LIKE_STATUS + " TEXT" + ")";

	// Adding columns to like_master table
	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_VOICE_URL = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + VOICE_URL + " TEXT";

	/**
	 * Each of these statements adds exactly one column, and existing rows get NULL in it. SQLite
	 * rejects the statement with a duplicate column error if the column already exists. That is
	 * always the case for a like table made from CREATE_LIKE_RECORD_TABLE, which already lists
	 * every column these statements add, so they only fit tables made before those columns
	 * existed.
	 */
	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_MOBILE_NUMBER = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + MOBILE_NUMBER + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_LOGIN_STATUS = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + LOGIN_STATUS + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_LOGIN_STATUS_CHAT = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + LOGIN_STATUS_CHAT + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_ROASTER_ID = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + ROSTER_ID + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_DOB = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + DATE_OF_BIRTH + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_HERE_FOR = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + HERE_FOR + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_INTEREST = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + INTEREST + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_CITY = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + CITY + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_USER_RATING = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + USER_RATING + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_PREFERENCE = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + PREFERENCE + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_ABOUT = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + ABOUT + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_PROFILE_PIC = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + PROFILE_PIC + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_NUMLIKES = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + NUM_LIKES + " TEXT";

	public static final String ALTER_TABLE_LIKE_RECORD_TABLE_LIKESTATUS = "ALTER TABLE "
			+ LIKE_RECORD_TABLE + " ADD " + LIKE_STATUS + " TEXT";

	// Creating favourite record table
	public static final String CREATE_FAV_RECORD_TABLE = "CREATE TABLE "
			+ FAV_RECORD_TABLE + "(" + _ID + " INTEGER PRIMARY KEY," + USER_ID
			+ " TEXT," + NAME + " TEXT," + AGE + " TEXT," + LOCATION + " TEXT,"
			+ GENDER + " TEXT," + IMG_URL + " TEXT," + VOICE_URL + " TEXT,"
			+ MOBILE_NUMBER + " TEXT," + LOGIN_STATUS + " TEXT,"
			+ LOGIN_STATUS_CHAT + " TEXT," + ROSTER_ID + " TEXT,"
			+ DATE_OF_BIRTH + " TEXT," + HERE_FOR + " TEXT," + INTEREST
			+ " TEXT," + CITY + " TEXT," + USER_RATING + " TEXT," + PREFERENCE
			+ " TEXT," + ABOUT + " TEXT," + PROFILE_PIC + " TEXT," + NUM_LIKES
			+ " TEXT," + LIKE_STATUS + " TEXT," + WORK_EDU + " TEXT,"
			+ DRINKING + " TEXT," + SMOKING + " TEXT," + RELATIONSHIP
			+ " TEXT," + BLOCK_STATUS + " TEXT," + IAMHEREFOR + " TEXT,"
			+ PROFILE_TYPE + " TEXT" + ")";

	// Adding columns to favourite record table
	public static final String ALTER_TABLE_FAV_RECORD_TABLE_VOICE_URL = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + VOICE_URL + " TEXT";

	/**
	 * Same rule for the favourite table. CREATE_FAV_RECORD_TABLE already holds every column these
	 * statements add, so running one on a freshly created table fails as a duplicate column.
	 */
	public static final String ALTER_TABLE_FAV_RECORD_TABLE_MOBILE_NUMBER = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + MOBILE_NUMBER + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_LOGIN_STATUS = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + LOGIN_STATUS + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_LOGIN_STATUS_CHAT = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + LOGIN_STATUS_CHAT + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_ROASTER_ID = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + ROSTER_ID + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_DOB = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + DATE_OF_BIRTH + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_HERE_FOR = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + HERE_FOR + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_INTEREST = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + INTEREST + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_CITY = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + CITY + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_USER_RATING = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + USER_RATING + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_PREFERENCE = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + PREFERENCE + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_ABOUT = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + ABOUT + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_PROFILE_PIC = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + PROFILE_PIC + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_NUMLIKES = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + NUM_LIKES + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_LIKESTATUS = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + LIKE_STATUS + " TEXT";

	/**
	 * These four columns exist only in the favourite table, so there are no like-table
	 * counterparts.
	 */
	public static final String ALTER_TABLE_FAV_RECORD_TABLE_WORKEDU = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + WORK_EDU + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_DRINKING = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + DRINKING + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_SMOKING = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + SMOKING + " TEXT";

	public static final String ALTER_TABLE_FAV_RECORD_TABLE_RELATIONSHIP = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + RELATIONSHIP + " TEXT";
	/**
	 * This column and the next two were added last to the favourite layout; BLOCK_STATUS here is
	 * the same column name the block table uses.
	 */
	public static final String ALTER_TABLE_FAV_RECORD_TABLE_IAMHEREFOR = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + IAMHEREFOR + " TEXT";
	public static final String ALTER_TABLE_FAV_RECORD_TABLE_PROFILE_TYPE = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + PROFILE_TYPE + " TEXT";
	public static final String ALTER_TABLE_FAV_RECORD_TABLE_BLOCK_STATUS = "ALTER TABLE "
			+ FAV_RECORD_TABLE + " ADD " + BLOCK_STATUS + " TEXT";

	// Creating chat record table
	public static final String CREATE_CHAT_RECORD_TABLE = "CREATE TABLE " + ALLOW_CHAT_RECORD_TABLE + "(" + _ID
			+ " INTEGER PRIMARY KEY," + CHAT_STATUS + " TEXT," + USER_ID + " TEXT)";
	
	// Creating notification record table
	public static final String CREATE_NOTIFICATION_RECORD_TABLE = "CREATE TABLE "
	+ NOTIFICATIONS_RECORD_TABLE 
			 + "(" + _ID
			 + " INTEGER PRIMARY KEY," + NOTIFICATION_ID+ " TEXT," + USER_ID + " TEXT,"
			 + MESSAGE +" TEXT," + TITLE + " TEXT,"
			 + LONG_DESCRIPTION +" TEXT,"+Date+" TEXT,"+NotificationImage+" TEXT,"
					+ READ +" TEXT DEFAULT '0')";
			 
	
	// Adding date and image columns to notification record table.
	public static final String ALTER_TABLE_NOTIFICATION_TABLE = "ALTER TABLE "
			+ NOTIFICATIONS_RECORD_TABLE + " ADD " + Date + " TEXT";
	/**
	 * Like the date ALTER above it, this adds a column already in
	 * CREATE_NOTIFICATION_RECORD_TABLE, so it only applies to notification tables created without
	 * the image column.
	 */
	public static final String ALTER_TABLE_NOTIFICATION_IMAGE_UPDATE = "ALTER TABLE "
			+ NOTIFICATIONS_RECORD_TABLE + " ADD " + NotificationImage + " TEXT";
}
