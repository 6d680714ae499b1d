/*
 * Opens a database whose file name the caller passes in, at schema version 6, holding user info,
 * meeting contacts, messages, a web cache and multimedia records. Each name gets its own file with
 * the same schema. onCreate builds all five tables from the DDL strings. onUpgrade applies each
 * later version's changes in order, so an old database goes through every step above its version.
 */
package com.draranex.pocketoffice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PocketDbHelper extends SQLiteOpenHelper {

	public static String pocketUserInfoTable = "pocket_user_info";
	/**
	 * Stores the whole user profile as text columns, with updateTime as an integer.
	 */
	public static String createUserInfoSql = "CREATE TABLE "
			+ pocketUserInfoTable
			+ "(userId text,password text,cityCode text,osversion text,net text,appVersion text,phoneType text,osType text,curMonthFee text,remainFee text ,custName text,customerType text,customerTypeName text,brandIndName text,custServiceGrade text,serviceStartDate text, documentsType text,documentsId text,custManager text,managerPhone text,hcustKindName text,hcustPropsName text,starLevel text,email text,realName text,updateTime INTEGER)";
	public static String callMeetingContactTable = "call_meeting_contact_table";

	public static String pocketMsgInfoTable = "pocket_msg_info";
	public static String createMsgInfoSql = "CREATE TABLE "
			+ pocketMsgInfoTable
			+ "(msgId text,msgType text,sender text,recipient text,createTime text,expTime text,type text,channel text,title text,attachment text ,content text, unread text,redirectUrl text)";

	/**
	 * The column names come from UserMultimediaColumns, so renaming a constant there changes this
	 * DDL but not tables that already exist on a device.
	 */
	public static final String createMultimediaSql = "create table "
			+ UserMultimediaColumns.userMultimediaTable + " ("
			+ UserMultimediaColumns.idColumn
			+ " integer primary key autoincrement, "
			+ UserMultimediaColumns.midColumn + " text, "
			+ UserMultimediaColumns.fileUrlColumn + " text, "
			+ UserMultimediaColumns.filePathColumn + " text, "
			+ UserMultimediaColumns.fileNameColumn + " text, "
			+ UserMultimediaColumns.fileSizeColumn + " byte, "
			+ UserMultimediaColumns.fileTypeColumn + " text )";

	/**
	 * Builds web_cache_table with a type, a time and a data column, whose names come from
	 * UserMultimediaColumns.
	 */
	public static String createWebCacheSql = "create table web_cache_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ UserMultimediaColumns.webTypeColumn
			+ " integer , "
			+ UserMultimediaColumns.oldTimeColumn
			+ " integer , "
			+ UserMultimediaColumns.webDataColumn + " text)";

	private String createCallContactSql = "create table "
			+ callMeetingContactTable
			+ "(_id integer primary key autoincrement,mid text ,number text ,name text , numbertype integer , contact_id text ,sort_key TEXT,raw_contact_id text,e_name_first text,e_name_all text,staff_no text)";

	/**
	 * The version 6 passed here matches the highest step in onUpgrade; raising it needs a matching
	 * oldVersion block.
	 */
	public PocketDbHelper(Context context, String name) {
		super(context, name, null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createUserInfoSql);
		db.execSQL(createCallContactSql);
		db.execSQL(createMsgInfoSql);
		db.execSQL(createWebCacheSql);
		db.execSQL(createMultimediaSql);
	}

	/**
	 * Blocks run in ascending order with no error handling, so any failing statement stops the
	 * upgrade. For example, from version 3 the blocks for 4, 5 and 6 run.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			db.execSQL(createCallContactSql);
		}
		if (oldVersion < 3) {
			db.execSQL("alter table " + pocketUserInfoTable
					+ " add updateTime  INTEGER ");
			db.execSQL("alter table " + pocketMsgInfoTable
					+ " add updateTime  INTEGER ");
		}
		if (oldVersion < 4) {
			db.execSQL(createWebCacheSql);
			db.execSQL(createMultimediaSql);
			db.execSQL("alter table " + pocketMsgInfoTable
					+ " add redirectUrl  INTEGER text");
		}
		if (oldVersion < 5) {
            db.execSQL("alter table " + pocketUserInfoTable
                    + " add starLevel text");
        }
		if (oldVersion < 6) {
            db.execSQL("alter table " + pocketUserInfoTable
                    + " add realName text");
        }
	}

}
