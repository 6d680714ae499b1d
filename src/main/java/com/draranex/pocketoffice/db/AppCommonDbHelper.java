/*
 * Opens the shared AppCommon.db database at schema version 3 and defines four tables: user status,
 * city codes, a server list and destination codes. A fresh install creates all four and seeds the
 * server list. onUpgrade adds the tables each older version lacked, one step per version. A
 * version 1 database therefore receives the steps for both 2 and 3.
 */
package com.draranex.pocketoffice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppCommonDbHelper extends SQLiteOpenHelper {

    /**
     * The table names and DDL strings are public statics, so other classes can use the same table
     * names when they query.
     */
    public static String userStatusTable = "user_status";
    /**
     * binding and login are text columns that default to 0 when an insert omits them.
     */
    public static String createUserStatusSql = "create table " + userStatusTable
            + " (uid text ,binding text default 0,login text default 0 )";

    public static String cityCodeTable = "city_code";
    public static String createCityCodeSql = "create table "
            + cityCodeTable
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_code TEXT NOT NULL, city_name TEXT )";

    public AppCommonDbHelper(Context context) {
        super(context, "AppCommon.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("-----onCreate-SQLiteDatabase:AppCommon.db");
        db.execSQL(createUserStatusSql);
        db.execSQL(createCityCodeSql);
        // srv_port3 and srv_port4 exist in the table but are left empty by the default inserts.
        db.execSQL("create table server_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, srv_name TEXT NOT NULL, srv_domain TEXT ,srv_ip TEXT ,srv_port1 INTEGER, srv_port2 INTEGER, srv_port3 INTEGER, srv_port4 INTEGER, srv_type INTEGER, flag INTEGER)");
        db.execSQL("create table destination_code(crcn TEXT NOT NULL,cren TEXT NOT NULL,code TEXT NOT NULL)");
        insertDefaultServers(db);
    }

    /**
     * Seeds nine server rows that share one domain and an empty IP. srv_type runs from 1 to 9 in
     * insert order. The first row has flag 0 and the rest have -1. srv_port2 is 0 on every row
     * except the second, which has 5222.
     */
    private void insertDefaultServers(SQLiteDatabase db) {
        db.execSQL("INSERT INTO server_list (srv_name,srv_domain,srv_ip, srv_port1, srv_port2, srv_type, flag) VALUES " +
                "('ccs','server.example','', 8080, 0, 1, 0 );");
        db.execSQL("INSERT INTO server_list (srv_name,srv_domain, srv_ip, srv_port1, srv_port2, srv_type, flag) VALUES " +
                "('bims','server.example','', 9090, 5222, 2, -1);");
        db.execSQL("INSERT INTO server_list (srv_name, srv_domain, srv_ip, srv_port1, srv_port2, srv_type, flag) VALUES " +
                "('eas','server.example','', 8080, 0, 3, -1);");
        db.execSQL("INSERT INTO server_list (srv_name, srv_domain, srv_ip, srv_port1, srv_port2, srv_type, flag) VALUES " +
                "('omc','server.example','', 8080, 0, 4, -1);");
        db.execSQL("INSERT INTO server_list (srv_name, srv_domain, srv_ip, srv_port1, srv_port2, srv_type, flag) VALUES " +
                "('drcs','server.example','', 8080, 0, 5, -1);");
        db.execSQL("INSERT INTO server_list (srv_name, srv_domain, srv_ip, srv_port1, srv_port2, srv_type, flag) VALUES " +
                "('billing','server.example','', 8080, 0, 6, -1);");
        db.execSQL("INSERT INTO server_list (srv_name, srv_domain, srv_ip, srv_port1, srv_port2, srv_type, flag) VALUES " +
                "('cms','server.example','', 8080, 0, 7, -1);");
        db.execSQL("INSERT INTO server_list (srv_name, srv_domain, srv_ip, srv_port1, srv_port2, srv_type, flag) VALUES " +
                "('ems','server.example','', 8080, 0, 8, -1);");
        db.execSQL("INSERT INTO server_list (srv_name, srv_domain, srv_ip, srv_port1, srv_port2, srv_type, flag) VALUES " +
                "('mnc','server.example','', 8080, 0, 9, -1);");
    }

    /**
     * Each block tests oldVersion on its own, so from version 1 both run. The first creates
     * city_code and server_list and seeds the servers; the second creates destination_code. An
     * exception is printed and ends only its own try block, so the oldVersion < 3 step still runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            try {
                db.execSQL(createCityCodeSql);
                db.execSQL("create table server_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, srv_name TEXT NOT NULL, srv_domain TEXT ,srv_ip TEXT ,srv_port1 INTEGER, srv_port2 INTEGER, srv_port3 INTEGER, srv_port4 INTEGER, srv_type INTEGER, flag INTEGER)");
                insertDefaultServers(db);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        if (oldVersion < 3) {
            try {
                db.execSQL("create table destination_code(crcn TEXT NOT NULL,cren TEXT NOT NULL,code TEXT NOT NULL)");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
