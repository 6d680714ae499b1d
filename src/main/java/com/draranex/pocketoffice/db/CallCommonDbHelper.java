/*
 * Opens CallCommon.db at version 3 with three tables: a name cache keyed by a unique dialNum, a
 * call log, and a second call log that adds crcn and cren columns. onCreate makes all three.
 * onUpgrade adds the call log for versions below 2 and the second log for versions below 3.
 */
package com.draranex.pocketoffice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallCommonDbHelper extends SQLiteOpenHelper {

	public CallCommonDbHelper(Context context) {
		super(context, "CallCommon.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("-----onCreate-SQLiteDatabase:CallCommon.db");
		// Because dialNum is UNIQUE, a plain insert of a second row with the same dialNum fails;
		// lasttime defaults to the string '0'.
		db.execSQL("CREATE TABLE call_calllog_name_cache_table(_id integer primary key autoincrement,"
				+ "dialNum text UNIQUE," + "number text," + "type integer,"
				+ "lasttime text DEFAULT '0')");

		// Rows inserted without them get -1 for contact_id and raw_contact_id, and 0 for
		// numbertype.
		db.execSQL("create table call_cheap_calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT,sid TEXT ,number TEXT ,staffNo TEXT,name TEXT , date TEXT NOT NULL,duration INTEGER ,type INTEGER,numbertype INTEGER DEFAULT 0, contact_id INTEGER DEFAULT -1, raw_contact_id INTEGER DEFAULT -1, merbernumber INTEGER DEFAULT '1')");

		db.execSQL("create table inter_call_cheap_calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT,sid TEXT , number TEXT , name TEXT , date TEXT NOT NULL , duration INTEGER , status INTEGER , contact_id INTEGER DEFAULT -1, raw_contact_id INTEGER DEFAULT -1 , crcn TEXT , cren TEXT )");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("-----onUpgrade-SQLiteDatabase:CallCommon.db");
		if (oldVersion < 2) {
			db.execSQL("create table call_cheap_calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT,sid TEXT ,number TEXT ,staffNo TEXT,name TEXT , date TEXT NOT NULL,duration INTEGER ,type INTEGER,numbertype INTEGER DEFAULT 0, contact_id INTEGER DEFAULT -1, raw_contact_id INTEGER DEFAULT -1, merbernumber INTEGER DEFAULT '1')");

		}
		// Any failure in this step, for example a table that already exists, is ignored and
		// nothing is logged.
		if (oldVersion < 3) {
			try {
				db.execSQL("create table inter_call_cheap_calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT,sid TEXT , number TEXT , name TEXT , date TEXT NOT NULL , duration INTEGER , status INTEGER , contact_id INTEGER DEFAULT -1, raw_contact_id INTEGER DEFAULT -1 , crcn TEXT , cren TEXT )");
			} catch (Exception e) {
			}
		}
	}

}
