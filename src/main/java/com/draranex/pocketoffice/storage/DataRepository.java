/*
 * Wraps one SQLite database, opened through AppCommonDbHelper, as shared storage for city names,
 * destination codes, the current login record and a server list. The city and destination-code
 * tables are filled once from the JSON assets city.json and destinationcode.json while they are
 * empty, and are then read by a lookup or a grouping query. Server entries are written to
 * server_list and also copied into static fields of ServiceAddresses. saveServerInfo copies one
 * entry as it is saved, and loadServerList replays every stored row. The database handle is a
 * static field set by the constructor, so a DataRepository must be constructed, usually through
 * getInstance, before any method runs.
 */
package com.draranex.pocketoffice.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draranex.pocketoffice.domain.CityDomain;
import com.draranex.pocketoffice.domain.DestinationCodeDomain;
import com.draranex.pocketoffice.domain.ServerInfo;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.db.AppCommonDbHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class DataRepository {

    /**
     * Created lazily by getInstance and never cleared, so it keeps the first repository for the
     * life of the process.
     */
    private static DataRepository instance = null;

    /**
     * Holds the application context instead of the caller's context, so the long-lived singleton
     * does not keep an Activity or other short-lived component reachable. Asset files are opened
     * through it.
     */
    private Context appContext;

    public AppCommonDbHelper helper;
    /**
     * Static, so every instance and the class-qualified reads in importDestinationCodes and
     * getDestinationCodesByGroup share one handle. Each construction replaces it.
     */
    public static SQLiteDatabase db = null;

    /**
     * Opens the writable database right away, so a constructor call may create or upgrade the
     * schema through AppCommonDbHelper. The constructor is public, so a direct call also swaps the
     * shared static handle.
     */
    public DataRepository(Context context){
        this.appContext = context.getApplicationContext();
        this.helper = new AppCommonDbHelper(appContext);
        this.db = this.helper.getWritableDatabase();
    }

    /**
     * Synchronized, so two threads cannot both see null and build two repositories. Only the first
     * caller's context is used, and later context arguments are ignored.
     */
    public static synchronized DataRepository getInstance(Context context) {
        if (null == instance) {
            instance = new DataRepository(context);
        }
        return instance;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert. insertDestinationCodes counts
     * only positive results.
     */
    private long insertDestinationCode(DestinationCodeDomain code) {
        ContentValues values = new ContentValues();
        values.put("crcn", code.getCRCN());
        values.put("cren", code.getCREN());
        values.put("code", code.getCODE());
        return db.insert("destination_code", null, values);
    }

    /**
     * Inserts the list inside one transaction, so all rows commit together, and returns how many
     * inserts produced a row id. Null entries are skipped. Example: three entries, one null and
     * one rejected, return 1.
     */
    private int insertDestinationCodes(List<DestinationCodeDomain> destinationCodes) {

        db.beginTransaction();
        int effectRows = 0;
        for (DestinationCodeDomain code : destinationCodes) {
            if (code != null) {
                long row = insertDestinationCode(code);
                if (row > 0) {
                    effectRows += 1;
                }
            }
        }

        // Without this mark, endTransaction would roll back every insert made since
        // beginTransaction.
        db.setTransactionSuccessful();
        db.endTransaction();
        return effectRows;
    }

    /**
     * CityDomain's fields c and n map to the city_code and city_name columns.
     */
    private long insertCity(CityDomain city) {
        ContentValues values = new ContentValues();
        values.put("city_code", city.c);
        values.put("city_name", city.n);
        return db.insert(AppCommonDbHelper.cityCodeTable, null, values);
    }

    /**
     * Same transaction and counting rules as insertDestinationCodes. importCities ignores the
     * returned count.
     */
    private int insertCities(List<CityDomain> cities) {

        db.beginTransaction();
        int effectRows = 0;
        for (CityDomain city : cities) {
            if (city != null) {
                long row = insertCity(city);
                if (row > 0) {
                    effectRows += 1;
                }
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        return effectRows;
    }

    /**
     * Exact match on city_code. When several rows match, the first one returned is used. A null
     * cursor or an unknown code returns the same fixed fallback text, so callers never receive
     * null here.
     */
    public String getCityName(String code){
        Cursor csr = db.query(AppCommonDbHelper.cityCodeTable, new String[]{"city_name"}, "city_code = ?", new String[]{code}, null, null, null);
        if (csr != null) {
            String cityName = "未知地区";
            if (csr.moveToFirst()) {
                cityName = csr.getString(0);
            }
            csr.close();

            return cityName;
        }
        return "未知地区";
    }

    /**
     * Deleting every row first leaves the table holding only the login just written. The return
     * value is that row's id, or -1 if the insert failed, and in that case the table is left
     * empty.
     */
    public Long saveLogin(String login, String binding, String uid){
        db.delete(AppCommonDbHelper.userStatusTable, null, null);
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("login", login);
        values.put("binding", binding);
        return db.insert(AppCommonDbHelper.userStatusTable, null, values);
    }

    /**
     * Returns the binding column of the first row found, or null when nothing matches.
     */
    public String getBinding(String loid) {
        Cursor csr;
        String mID = null;
        // A uid reads that account's row; an empty one reads the first row of the whole table.
        if (!TextUtils.isEmpty(loid)) {
            csr = db.query(AppCommonDbHelper.userStatusTable, null, "uid = ?", new String[]{loid}, null, null, null);
        } else {
            csr = db.query(AppCommonDbHelper.userStatusTable, null, null, null, null, null, null);
        }
        if (csr != null) {
            try {
                if (csr.moveToFirst()) {
                    // getColumnIndex gives -1 for a missing column, and reading that index throws.
                    // The catch turns any failure while reading into a null result.
                    mID = csr.getString(csr.getColumnIndex("binding"));
                }
            } catch (Exception e) {
                csr.close();
            }
            csr.close();
        }
        return mID;
    }


    /**
     * Reads the login column with the same lookup as getBinding. Because saveLogin keeps a single
     * row, an empty uid returns the most recently saved login.
     */
    public String getLogin(String loid) {
        Cursor csr;
        String mID = null;
        if (!TextUtils.isEmpty(loid)) {
            csr = db.query(AppCommonDbHelper.userStatusTable, null, "uid = ?", new String[]{loid}, null, null, null);
        } else {
            csr = db.query(AppCommonDbHelper.userStatusTable, null, null, null, null, null, null);
        }
        if (csr != null) {
            try {
                if (csr.moveToFirst()) {
                    mID = csr.getString(csr.getColumnIndex("login"));
                }
            } catch (Exception e) {
                csr.close();
            }
            csr.close();
        }
        return mID;
    }

    /**
     * Entries without an IP are neither stored nor applied. Any srv_type outside 1–9 is stored but
     * leaves ServiceAddresses unchanged. A type-1 entry with flag -1 is also stored without
     * touching the type-1 fields.
     */
    public void saveServerInfo(ServerInfo si){
        if (si == null || si.getSrvIp() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("srv_name", si.getSrvName());
        values.put("srv_domain", si.getSrvDomain());
        values.put("srv_ip", si.getSrvIp());
        values.put("srv_port1", si.getSrvPort1());
        values.put("srv_port2", si.getSrvPort2());
        values.put("srv_port3", si.getSrvPort3());
        values.put("srv_port4", si.getSrvPort4());
        values.put("srv_type", si.getSrvType());
        values.put("flag", si.getFlag());
        // Each call adds a row and the insert result is ignored. clearServerList is the only
        // method here that empties the table before a fresh list is saved.
        db.insert("server_list", null, values);

        // Each srv_type from 1 to 9 owns its own host, enable flag and four port fields in
        // ServiceAddresses. A later entry of the same type overwrites the earlier one's values.
        switch (si.getSrvType()){
            case 1:
                if (si.flag != -1) {
                    ServiceAddresses.host1 = si.getHost();
                    ServiceAddresses.serviceEnabled2 = si.getHostFlag();
                    ServiceAddresses.group1Port1 = si.getSrvPort1();
                    ServiceAddresses.group1Port2 = si.getSrvPort2();
                    ServiceAddresses.group1Port3 = si.getSrvPort3();
                    ServiceAddresses.group1Port4 = si.getSrvPort4();
                }
                break;
            case 2:
                ServiceAddresses.host2 = si.getHost();
                ServiceAddresses.serviceEnabled1 = si.getHostFlag();
                ServiceAddresses.group2Port1 = si.getSrvPort1();
                ServiceAddresses.group2Port2 = si.getSrvPort2();
                ServiceAddresses.group2Port3 = si.getSrvPort3();
                ServiceAddresses.group2Port4 = si.getSrvPort4();
                break;
            case 3:
                ServiceAddresses.host3 = si.getHost();
                ServiceAddresses.serviceEnabled3 = si.getHostFlag();
                ServiceAddresses.group3Port1 = si.getSrvPort1();
                ServiceAddresses.group3Port2 = si.getSrvPort2();
                ServiceAddresses.group3Port3 = si.getSrvPort3();
                ServiceAddresses.group3Port4 = si.getSrvPort4();
                break;
            case 4:
                ServiceAddresses.host4 = si.getHost();
                ServiceAddresses.serviceEnabled4 = si.getHostFlag();
                ServiceAddresses.group4Port1 = si.getSrvPort1();
                ServiceAddresses.group4Port2 = si.getSrvPort2();
                ServiceAddresses.group4Port3 = si.getSrvPort3();
                ServiceAddresses.group4Port4 = si.getSrvPort4();
                break;
            case 5:
                ServiceAddresses.host5 = si.getHost();
                ServiceAddresses.serviceEnabled5 = si.getHostFlag();
                ServiceAddresses.group5Port1 = si.getSrvPort1();
                ServiceAddresses.group5Port2 = si.getSrvPort2();
                ServiceAddresses.group5Port3 = si.getSrvPort3();
                ServiceAddresses.group5Port4 = si.getSrvPort4();
                break;
            case 6:
                ServiceAddresses.host6 = si.getHost();
                ServiceAddresses.serviceEnabled6 = si.getHostFlag();
                ServiceAddresses.group6Port1 = si.getSrvPort1();
                ServiceAddresses.group6Port2 = si.getSrvPort2();
                ServiceAddresses.group6Port3 = si.getSrvPort3();
                ServiceAddresses.group6Port4 = si.getSrvPort4();
                break;
            case 7:
                ServiceAddresses.host7 = si.getHost();
                ServiceAddresses.serviceEnabled7 = si.getHostFlag();
                ServiceAddresses.group7Port1 = si.getSrvPort1();
                ServiceAddresses.group7Port2 = si.getSrvPort2();
                ServiceAddresses.group7Port3 = si.getSrvPort3();
                ServiceAddresses.group7Port4 = si.getSrvPort4();
                break;
            case 8:
                ServiceAddresses.host8 = si.getHost();
                ServiceAddresses.serviceEnabled8 = si.getHostFlag();
                ServiceAddresses.group8Port1 = si.getSrvPort1();
                ServiceAddresses.group8Port2 = si.getSrvPort2();
                ServiceAddresses.group8Port3 = si.getSrvPort3();
                ServiceAddresses.group8Port4 = si.getSrvPort4();
                break;
            case 9:
                ServiceAddresses.host9 = si.getHost();
                ServiceAddresses.serviceEnabled9 = si.getHostFlag();
                ServiceAddresses.group9Port1 = si.getSrvPort1();
                ServiceAddresses.group9Port2 = si.getSrvPort2();
                ServiceAddresses.group9Port3 = si.getSrvPort3();
                ServiceAddresses.group9Port4 = si.getSrvPort4();
                break;
        }
    }

    /**
     * Rebuilds the ServiceAddresses fields from storage. Rows arrive in descending flag order and
     * each one overwrites its type's fields, so the row with the lowest flag wins for each type.
     * Example: two type-3 rows with flags 2 and 0 leave the flag-0 row's host and ports in host3
     * and group3Port1–4.
     */
    public void loadServerList(){
        Cursor csr = db.query("server_list", new String[]{"_id", "srv_name", "srv_domain", "srv_ip", "srv_port1", "srv_port2", "srv_port3", "srv_port4", "srv_type", "flag"}, null, null, null, null, "flag DESC");
        if (csr != null) {
            if (csr.moveToFirst()) {
                do {
                    // The column indices are looked up again for every row. getColumnIndexOrThrow
                    // throws if server_list lacks one of these columns.
                    int id = csr.getColumnIndexOrThrow("_id");
                    int srvName = csr.getColumnIndexOrThrow("srv_name");
                    int srvDomain = csr.getColumnIndexOrThrow("srv_domain");
                    int srvIp = csr.getColumnIndexOrThrow("srv_ip");
                    int srvPort1 = csr.getColumnIndexOrThrow("srv_port1");
                    int srvPort2 = csr.getColumnIndexOrThrow("srv_port2");
                    int srvPort3 = csr.getColumnIndexOrThrow("srv_port3");
                    int srvPort4 = csr.getColumnIndexOrThrow("srv_port4");
                    int srvType = csr.getColumnIndexOrThrow("srv_type");
                    int flag = csr.getColumnIndexOrThrow("flag");

                    // A fresh ServerInfo is built for each row, so values never carry over from
                    // one row to the next.
                    ServerInfo si = new ServerInfo();
                    si.setSrvId(csr.getInt(id));
                    si.setSrvName(csr.getString(srvName));
                    si.setSrvDomain(csr.getString(srvDomain));
                    si.setSrvIp(csr.getString(srvIp));
                    si.setSrvPort1(csr.getInt(srvPort1));
                    si.setSrvPort2(csr.getInt(srvPort2));
                    si.setSrvPort3(csr.getInt(srvPort3));
                    si.setSrvPort4(csr.getInt(srvPort4));
                    si.setSrvType(csr.getInt(srvType));
                    si.setFlag(csr.getInt(flag));

                    switch (si.getSrvType()){
                        case 1:
                            if (si.flag != -1) {
                                ServiceAddresses.host1 = si.getHost();
                                ServiceAddresses.serviceEnabled2 = si.getHostFlag();
                                ServiceAddresses.group1Port1 = si.getSrvPort1();
                                ServiceAddresses.group1Port2 = si.getSrvPort2();
                                ServiceAddresses.group1Port3 = si.getSrvPort3();
                                ServiceAddresses.group1Port4 = si.getSrvPort4();
                            } else {
                                csr.close();
                                return;
                            }
                            break;
                        case 2:
                            ServiceAddresses.host2 = si.getHost();
                            ServiceAddresses.serviceEnabled1 = si.getHostFlag();
                            ServiceAddresses.group2Port1 = si.getSrvPort1();
                            ServiceAddresses.group2Port2 = si.getSrvPort2();
                            ServiceAddresses.group2Port3 = si.getSrvPort3();
                            ServiceAddresses.group2Port4 = si.getSrvPort4();
                            break;
                        case 3:
                            ServiceAddresses.host3 = si.getHost();
                            ServiceAddresses.serviceEnabled3 = si.getHostFlag();
                            ServiceAddresses.group3Port1 = si.getSrvPort1();
                            ServiceAddresses.group3Port2 = si.getSrvPort2();
                            ServiceAddresses.group3Port3 = si.getSrvPort3();
                            ServiceAddresses.group3Port4 = si.getSrvPort4();
                            break;
                        case 4:
                            ServiceAddresses.host4 = si.getHost();
                            ServiceAddresses.serviceEnabled4 = si.getHostFlag();
                            ServiceAddresses.group4Port1 = si.getSrvPort1();
                            ServiceAddresses.group4Port2 = si.getSrvPort2();
                            ServiceAddresses.group4Port3 = si.getSrvPort3();
                            ServiceAddresses.group4Port4 = si.getSrvPort4();
                            break;
                        case 5:
                            ServiceAddresses.host5 = si.getHost();
                            ServiceAddresses.serviceEnabled5 = si.getHostFlag();
                            ServiceAddresses.group5Port1 = si.getSrvPort1();
                            ServiceAddresses.group5Port2 = si.getSrvPort2();
                            ServiceAddresses.group5Port3 = si.getSrvPort3();
                            ServiceAddresses.group5Port4 = si.getSrvPort4();
                            break;
                        case 6:
                            ServiceAddresses.host6 = si.getHost();
                            ServiceAddresses.serviceEnabled6 = si.getHostFlag();
                            ServiceAddresses.group6Port1 = si.getSrvPort1();
                            ServiceAddresses.group6Port2 = si.getSrvPort2();
                            ServiceAddresses.group6Port3 = si.getSrvPort3();
                            ServiceAddresses.group6Port4 = si.getSrvPort4();
                            break;
                        case 7:
                            ServiceAddresses.host7 = si.getHost();
                            ServiceAddresses.serviceEnabled7 = si.getHostFlag();
                            ServiceAddresses.group7Port1 = si.getSrvPort1();
                            ServiceAddresses.group7Port2 = si.getSrvPort2();
                            ServiceAddresses.group7Port3 = si.getSrvPort3();
                            ServiceAddresses.group7Port4 = si.getSrvPort4();
                            break;
                        case 8:
                            ServiceAddresses.host8 = si.getHost();
                            ServiceAddresses.serviceEnabled8 = si.getHostFlag();
                            ServiceAddresses.group8Port1 = si.getSrvPort1();
                            ServiceAddresses.group8Port2 = si.getSrvPort2();
                            ServiceAddresses.group8Port3 = si.getSrvPort3();
                            ServiceAddresses.group8Port4 = si.getSrvPort4();
                            break;
                        case 9:
                            ServiceAddresses.host9 = si.getHost();
                            ServiceAddresses.serviceEnabled9 = si.getHostFlag();
                            ServiceAddresses.group9Port1 = si.getSrvPort1();
                            ServiceAddresses.group9Port2 = si.getSrvPort2();
                            ServiceAddresses.group9Port3 = si.getSrvPort3();
                            ServiceAddresses.group9Port4 = si.getSrvPort4();
                            break;
                    }


                } while (csr.moveToNext());
            }
            csr.close();
        }
    }

    /**
     * Deletes only the stored rows. Values already copied into ServiceAddresses stay until a later
     * save or load replaces them.
     */
    public void clearServerList(){
        String sql = "delete from server_list";
        db.execSQL(sql);
    }

    /**
     * Any existing city row counts as already imported, so the asset is parsed at most once per
     * database. An earlier partial import is never completed.
     */
    public void importCities(){
        Cursor csr = db.query(AppCommonDbHelper.cityCodeTable, new String[]{"_id"}, null, null, null, null, null);
        if(csr != null){
            if(csr.getCount() > 0){
                csr.close();
                return;
            }
            csr.close();
        }
        try {
            InputStream in = appContext.getAssets().open("city.json");
            // available() is taken as the asset's full size, and the whole file is read into a
            // single buffer and decoded as UTF-8 before parsing.
            int length = in.available();
            byte [] buffer = new byte[length];
            in.read(buffer);
            String result = EncodingUtils.getString(buffer, "UTF-8");
            in.close();
            Gson gson = new Gson();
            // Gson expects a JSON array of objects whose fields match CityDomain. For empty input
            // it returns null, and nothing is inserted.
            List<CityDomain> cities = gson.fromJson(result, new TypeToken<List<CityDomain>>() {}.getType());
            if(cities != null){
                insertCities(cities);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Seeds destination_code from its asset with the same run-once check as importCities. A
     * non-empty table makes this a no-op.
     */
    public void importDestinationCodes() {
        Cursor csr = DataRepository.db.query("destination_code", null, null, null, null, null, null);
        if (csr != null) {
            if (csr.getCount() > 0) {
                csr.close();
                return;
            }
            csr.close();
        }

        try {
            InputStream in = appContext.getAssets().open("destinationcode.json");
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            String result = EncodingUtils.getString(buffer, "UTF-8");
            in.close();
            Gson gson = new Gson();
            // Each element must match DestinationCodeDomain's fields, whose getters supply the
            // crcn, cren and code columns in insertDestinationCode.
            List<DestinationCodeDomain> destinationCodes = gson.fromJson(result, new TypeToken<List<DestinationCodeDomain>>() {
            }.getType());

            if (destinationCodes != null) {
                insertDestinationCodes(destinationCodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Groups destination codes by the first digit of their code; anything else goes under "9".
    public Map<String, List<DestinationCodeDomain>> getDestinationCodesByGroup() {
        // Sorting by code in descending order means each group list keeps that descending order,
        // because rows are appended in cursor order.
        Cursor csr = DataRepository.db.query("destination_code", null, null, null, null, null,
                "code DESC");
        // Only a null cursor yields null. An empty table still yields the full map of empty lists.
        if (csr == null) return null;

        Map<String, List<DestinationCodeDomain>> groupedProducts = new HashMap<>();
        List<DestinationCodeDomain> group1 = new ArrayList<>();
        List<DestinationCodeDomain> group2 = new ArrayList<>();
        List<DestinationCodeDomain> group3 = new ArrayList<>();
        List<DestinationCodeDomain> group4 = new ArrayList<>();
        List<DestinationCodeDomain> group5 = new ArrayList<>();
        List<DestinationCodeDomain> group6 = new ArrayList<>();
        List<DestinationCodeDomain> group7 = new ArrayList<>();
        List<DestinationCodeDomain> group8 = new ArrayList<>();
        List<DestinationCodeDomain> others = new ArrayList<>();

        if (csr.moveToFirst()) {
            int crcn = csr.getColumnIndex("crcn");
            int cren = csr.getColumnIndex("cren");
            int code = csr.getColumnIndex("code");

            do {
                // Trimming first means a code stored as " 21" still lands in group "2". Codes
                // starting with 9, 0 or a non-digit, and empty codes, all fall into the "9" list.
                String sCrcn = csr.getString(crcn).trim();
                String sCren = csr.getString(cren).trim();
                String sCode = csr.getString(code).trim();

                DestinationCodeDomain co = new DestinationCodeDomain(sCrcn, sCren, sCode);
                if (sCode.startsWith("1")) {
                    group1.add(co);
                } else if (sCode.startsWith("2")) {
                    group2.add(co);
                } else if (sCode.startsWith("3")) {
                    group3.add(co);
                } else if (sCode.startsWith("4")) {
                    group4.add(co);
                } else if (sCode.startsWith("5")) {
                    group5.add(co);
                } else if (sCode.startsWith("6")) {
                    group6.add(co);
                } else if (sCode.startsWith("7")) {
                    group7.add(co);
                } else if (sCode.startsWith("8")) {
                    group8.add(co);
                } else {
                    others.add(co);
                }
            } while (csr.moveToNext());
        }

        // All nine keys are added even when their lists are empty, so callers can read "1" through
        // "9" without checking for missing keys.
        groupedProducts.put("1", group1);
        groupedProducts.put("2", group2);
        groupedProducts.put("3", group3);
        groupedProducts.put("4", group4);
        groupedProducts.put("5", group5);
        groupedProducts.put("6", group6);
        groupedProducts.put("7", group7);
        groupedProducts.put("8", group8);
        groupedProducts.put("9", others);
        csr.close();

        return groupedProducts;
    }
}
