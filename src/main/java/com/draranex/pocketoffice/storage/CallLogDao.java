/*
 * Reads and writes the call-log tables in the database opened by CallCommonDbHelper and turns
 * their rows into domain objects for the dialer. Rows of call_cheap_calllog with merbernumber 1
 * are grouped by normalized number, while rows selected by merbernumber > '1' are grouped by sid
 * into merged meeting entries. Rows of inter_call_cheap_calllog are filtered by a sid prefix in
 * memory, and fillNameFields turns their names into dial-pad search keys. Names come from the
 * stored row first, then from the shared ContactCallLogManager caches, and fall back to the
 * number. The constructor opens one writable database handle, and every method here reuses it.
 */
package com.draranex.pocketoffice.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draranex.pocketoffice.db.CallCommonDbHelper;
import com.draranex.pocketoffice.dial.domain.AllCallLogListDomain;
import com.draranex.pocketoffice.dial.domain.CallLogInfo;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.dial.domain.InterCallInfoDomain;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.contacts.ContactUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallLogDao {
	private Context context = null;
	private SQLiteDatabase database = null;
	public CallCommonDbHelper dbHelper;
	
	/**
	 * Process-wide instance, created lazily by getInstance. The public constructor still allows
	 * further instances, and each one opens its own helper.
	 */
	private static CallLogDao instance = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance. Later calls ignore cxt
	 * and return the existing instance.
	 */
	public static synchronized CallLogDao getInstance(Context cxt) {
		if(instance == null) {
			instance = new CallLogDao(cxt);
		}
		return instance;
	}
	/**
	 * Keeps the application context rather than cxt, so the long-lived singleton holds no
	 * activity. The writable database is opened here once, and this class never closes it.
	 */
	public CallLogDao(Context cxt) {
		context = cxt.getApplicationContext();
		dbHelper = new CallCommonDbHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Sets the duration column of each call_cheap_calllog row whose sid equals sid, and returns
	 * the number of rows changed, which is 0 when none match.
	 */
	public long updateDuration(String sid,String duration){
		ContentValues cv = new ContentValues();
		cv.put("duration", duration);
		return database.update("call_cheap_calllog", cv, "sid=?", new String[]{sid});
	}
	/**
	 * Inserts one call_cheap_calllog row and returns its row id, or -1 when SQLiteDatabase.insert
	 * fails.
	 */
	public long insertCallLog(String sid,String num,String staffNo,String contact_id,String raw_id,String date, int duration,int merbernumber,int numbertype) {
		ContentValues cv = new ContentValues();
		cv.put("sid", sid);
		cv.put("number", num);
		cv.put("staffNo", staffNo);
		cv.put("contact_id", contact_id);
		cv.put("raw_contact_id", raw_id);
		cv.put("merbernumber", merbernumber);
		cv.put("type", duration);
		cv.put("date", date);
		cv.put("numbertype", numbertype);
		return database.insert("call_cheap_calllog", null, cv);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	// One entry per normalized number; repeated calls only raise its sum
	public Map<String, InterCallInfoDomain> queryInterCallsBySid(String sid) {
		Map<String ,InterCallInfoDomain> map =new HashMap<>();
		// Reads the whole table newest first and filters by sid in Java with startsWith, so sid
		// acts as a prefix: a row with sid "A1-2" matches a query for "A1".
		Cursor returnCursor=database.query("inter_call_cheap_calllog", new String[]{"sid","number","name","date","duration","status","contact_id","raw_contact_id","crcn","cren"}, null, null, null, null, "date DESC");
		if(returnCursor!=null){
			while (returnCursor.moveToNext()){
				if(returnCursor.getString(0).startsWith(sid)){
					String num=returnCursor.getString(1);
					String name=returnCursor.getString(2);
					String date=returnCursor.getString(3);
					// The locals don't match their columns: type holds the duration column and
					// duration holds the status column. They are passed on as setDuration(type)
					// and setStatus(duration), so each setter still receives its own column.
					int type=returnCursor.getInt(4);
					int duration=returnCursor.getInt(5);
					String contactId=returnCursor.getString(6);
					String raw_id=returnCursor.getString(7);
					String crcn=returnCursor.getString(8);
					String cren=returnCursor.getString(9);
					String fixPhone = ContactCallLogManager.normalizeNumber(num);
					// The name falls back from the stored name to the contact-id cache and then to
					// the normalized number, so rows with no contact sort under their number.
					if (name == null || name.isEmpty()) {
						name = ContactCallLogManager.contactNames.get(contactId);
					}
					if (name == null) {
						name = fixPhone;
					}
					// The first row seen for a number is its newest, and it supplies every field.
					// Older rows for that number change nothing but the sum.
					if (map.containsKey(fixPhone)) {
						int sum=map.get(fixPhone).getSum();
						map.get(fixPhone).setSum(sum+1);
					} else {
						InterCallInfoDomain ic = new InterCallInfoDomain();
						String sort_key= ContactUtils.toPinyinWithIndex(name);
						ic.setSort_key(sort_key);
						ic.setTime(date);
						ic.setStatus(duration);
						ic.setContactId(contactId);
						ic.setRawId(raw_id);
						ic.setCrcn(crcn);
						ic.setPhone(num);
						ic.setName(name);
						ic.setCren(cren);
						ic.setDuration(type);
						ic.setFixPhone(ContactCallLogManager.normalizeNumber(num));

						fillNameFields(ic);

						map.put(fixPhone, ic);
					}
				}

			}
			returnCursor.close();
		}

		return map;
	}

	/**
	 * Derives dial-pad search keys from the pinyin sort key, which the caller must set first. Each
	 * non-letter becomes a comma, and that text goes through toDialDigits as e_name_all. The first
	 * letter of each comma-separated token forms e_name_first, and each token's length goes into
	 * single_name_length. For example, a cleaned key "zhang,san" gives the initials "zs" and the
	 * lengths {5, 3}. A leading separator yields an empty first token, which adds no initial and
	 * leaves its length at 0.
	 */
	public void fillNameFields(InterCallInfoDomain ic) {
		// Triple spaces are removed first. Any other spaces become commas in the next step.
		String sort_key=ic.getSort_key().replaceAll("   ","");
		sort_key=sort_key.replaceAll("[^A-Za-z]", ",");
		String[] sort_split=sort_key.split(",+");
		int[] lengths=new int[sort_split.length];
		StringBuilder e_name_first = new StringBuilder();
		for(int i1 = 0; i1 < sort_split.length;i1++){
			if(sort_split[i1].length()>=1) {
				e_name_first.append(sort_split[i1].substring(0, 1));
				lengths[i1]=sort_split[i1].length();
			}
		}
		ic.setE_name_all(ContactCallLogManager.toDialDigits(sort_key));
		ic.setE_name_first(ContactCallLogManager.toDialDigits(e_name_first.toString()));
		ic.setSingle_name_length(lengths);
	}


	/**
	 * Same row reading as queryInterCallsBySid, but it returns every matching row instead of one
	 * per number. A row matches when it falls under the sid prefix and its normalized number
	 * equals number exactly, and rows stay newest first. The number argument must already be in
	 * normalizeNumber form to match.
	 */
	public List<InterCallInfoDomain> queryInterCallsByPhone(String sid, String number) {
		List<InterCallInfoDomain> list = new ArrayList<>();
		Cursor returnCursor=database.query("inter_call_cheap_calllog", new String[]{"sid","number","name","date","duration","status","contact_id","raw_contact_id","crcn","cren"}, null, null, null, null, "date DESC");
		if(returnCursor!=null){
			while (returnCursor.moveToNext()){
				if(returnCursor.getString(0).startsWith(sid)){
					String num=returnCursor.getString(1);
					String name=returnCursor.getString(2);
					String date=returnCursor.getString(3);
					int type=returnCursor.getInt(4);
					int duration=returnCursor.getInt(5);
					String contactId=returnCursor.getString(6);
					String raw_id=returnCursor.getString(7);
					String crcn=returnCursor.getString(8);
					String cren=returnCursor.getString(9);
					String fixPhone = ContactCallLogManager.normalizeNumber(num);
					if (name == null || name.isEmpty()) {
						name = ContactCallLogManager.contactNames.get(contactId);
					}
					if (name == null) {
						name = fixPhone;
					}
					if (fixPhone.equals(number)) {
						InterCallInfoDomain ic = new InterCallInfoDomain();
						String sort_key= ContactUtils.toPinyinWithIndex(name);
						ic.setSort_key(sort_key);
						ic.setTime(date);
						ic.setStatus(duration);
						ic.setContactId(contactId);
						ic.setRawId(raw_id);
						ic.setCrcn(crcn);
						ic.setPhone(num);
						ic.setName(name);
						ic.setCren(cren);
						ic.setDuration(type);
						ic.setFixPhone(fixPhone);
						ic.setFixPhone(ContactCallLogManager.normalizeNumber(num));

						fillNameFields(ic);

						list.add(ic);
					}
				}

			}
			returnCursor.close();
		}

		return list;
	}


	/**
	 * Builds the two-party call history keyed by normalized number. Each merbernumber-1 row
	 * becomes a CallLogInfo appended to its number's AllCallLogListDomain, newest first because of
	 * the date DESC order.
	 */
	public Map<String, AllCallLogListDomain> queryAllCallLogs() {
		Map<String,AllCallLogListDomain> callog=new HashMap<>();
		Cursor returnCursor=database.query("call_cheap_calllog", new String[]{"sid","number","date","duration","type","numbertype","contact_id","raw_contact_id","merbernumber","_id","staffNo"}, "merbernumber = '1' ", null, null, null, "date DESC");
		if(returnCursor!=null){
			while (returnCursor.moveToNext()) {
				String sid = returnCursor.getString(0);
				String number = returnCursor.getString(1);
				String date = returnCursor.getString(2);
				int duration = returnCursor.getInt(3);
				int type = returnCursor.getInt(4);
				int numbertype = returnCursor.getInt(5);
				String contactId = returnCursor.getString(6);
				String raw_id = returnCursor.getString(7);
				int merbernumber = returnCursor.getInt(8);
				int id = returnCursor.getInt(9);
				String staffNo=returnCursor.getString(10);
				String fixPhone_1 =ContactCallLogManager.normalizeNumber(number);
				String name;
				// A group's name, number, sid and staffNo come from its newest row only. With no
				// cached contact name, the raw unnormalized number is shown.
				if (TextUtils.isEmpty(ContactCallLogManager.contactNames.get(contactId))) {
					name = number;
				} else {
					name = ContactCallLogManager.contactNames.get(contactId);
				}
				CallLogInfo clsi = new CallLogInfo(date, duration, type, id, true);
				if (callog.containsKey(fixPhone_1)) {
					callog.get(fixPhone_1).add_out_calllog_list(clsi);
				} else {
					AllCallLogListDomain alldo = new AllCallLogListDomain(type, numbertype, true);
					alldo.setParameters(name, number, contactId, raw_id);
					if(!TextUtils.isEmpty(staffNo)){
						alldo.setStaffNo(staffNo);
					}
					alldo.add_out_calllog_list(clsi);
					callog.put(fixPhone_1, alldo);
					alldo.setSid(sid);
					alldo.setMeetingCall(false);
				}
			}
			returnCursor.close();
		}
		return callog;
	}


	/**
	 * Returns one merged entry per meeting sid. The list follows HashMap key order, not date
	 * order.
	 */
	public List<AllCallLogListDomain> queryMeetingCallLogs() {
		Map<String,List<AllCallLogListDomain>> callMeeting=new HashMap<>();
		List<AllCallLogListDomain> meetingCallList=new ArrayList<>();
		Cursor returnCursor=database.query("call_cheap_calllog", new String[]{"sid","number","date","duration","type","numbertype","contact_id","raw_contact_id","merbernumber","_id","staffNo"}, "merbernumber > '1' ", null, null, null, "date DESC");
		if(returnCursor!=null){
			while (returnCursor.moveToNext()){
				String sid=returnCursor.getString(0);
				String number=returnCursor.getString(1);
				String date=returnCursor.getString(2);
				int duration=returnCursor.getInt(3);
				int type=returnCursor.getInt(4);
				int numbertype=returnCursor.getInt(5);
				String contactId=returnCursor.getString(6);
				String raw_id=returnCursor.getString(7);
				int merbernumber=returnCursor.getInt(8);
				int id=returnCursor.getInt(9);
				String staffNo=returnCursor.getString(10);
				// Tries the contact-id cache, then the contacts cache keyed by the raw number. The
				// name stays null when both miss, and the merge below then uses the number
				// instead.
				String name=ContactCallLogManager.contactNames.get(contactId);
				if(TextUtils.isEmpty(name)){
					ContactInfo info= ContactCallLogManager.contacts.get(number);
					if(info!=null){
						name=info.getDisplayName();
					}
				}

				// Each row gets its own single-member AllCallLogListDomain, collected under its
				// sid for the merge below.
				CallLogInfo clsi = new CallLogInfo(date, duration, type, id, true);
				AllCallLogListDomain alldo=new AllCallLogListDomain(type, numbertype, true);
				alldo.setParameters(name, number, contactId, raw_id);
				alldo.add_out_calllog_list(clsi);

				if(callMeeting.containsKey(sid)) {
					callMeeting.get(sid).add(alldo);
				}else {
					List<AllCallLogListDomain> list = new ArrayList<AllCallLogListDomain>();
					list.add(alldo);
					callMeeting.put(sid, list);
				}
			}
			returnCursor.close();
		}

		// Merge the members of each meeting (same sid) into one comma-joined entry
		Set<String> keys= callMeeting.keySet();
		AllCallLogListDomain alldo2;
		for(String key :keys){
			String name="";
			String contactid="";
			String num="";
			String rawid="";
			// Each field is joined with a trailing comma, so members 1001 and 1002 give the name
			// "1001,1002,". callloginfoS is overwritten per member, so the merged entry carries
			// only the log list of the member read last, which under date DESC is the oldest row
			// of that sid.
			ArrayList<CallLogInfo> callloginfoS = null;
			for(AllCallLogListDomain allcallloginfos :callMeeting.get(key)){

				String username = allcallloginfos.getName();
				if(username ==null) {
					username = allcallloginfos.getNum();
				}

				name+=username+",";
				contactid+=allcallloginfos.getContact_id()+",";
				rawid+=allcallloginfos.getRaw_id()+",";
				num+=allcallloginfos.getNum()+",";
				callloginfoS = allcallloginfos.getOut_calllog_list();
			}

			// A fixed type and numbertype of 2 mark the merged entry. The same list object is set
			// as both its outgoing and its full call-log list.
			alldo2=new AllCallLogListDomain(2, 2, true);
			alldo2.setParameters(name,
					num,contactid,rawid);
			alldo2.setOut_calllog_list(callloginfoS);
			alldo2.setAll_calllog_list(callloginfoS);
			alldo2.setSid(key);
			alldo2.setMeetingCall(true);
			meetingCallList.add(alldo2);
		}

		return meetingCallList;
	}


}
