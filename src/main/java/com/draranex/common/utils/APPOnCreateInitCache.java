/*
 * Keeps process-wide static caches of device contacts keyed by normalized phone number, contact
 * photos keyed by contact id, and call log entries grouped per number and split into all,
 * incoming, outgoing, missed and saved lists. Creating the instance through init or getInstance
 * registers observers on raw contacts and the call log, picks a default dialing prefix from the
 * SIM, and starts a background refresh thread. rebuildCalllogCache matches call numbers against
 * mContactInfoMap and builds that map first if it is still null. fixPhoneNumber is applied to both
 * map keys and lookups so the two agree.
 */
package com.draranex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.draranex.domain.dial.AllCallLogListDomain;
import com.draranex.domain.dial.CallLogInfo;
import com.draranex.domain.dial.ContactInfo;
import com.draranex.poffice.dbdao.CallLogDao;
import com.draranex.poffice.tools.registration.RegistrationHelper;
import com.draranex.poffice.tools.registration.RegistrationInfo;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class APPOnCreateInitCache implements Serializable {
	final Context mContext;
	
	public static final String ACTION_BROADCAST_SMARTDAIL_UPDATE_UI = "com.draranex.pocketoffice.smartdail.updatedate";
	
	public static final String TAG = "ContactCache";
	public static final int MODE_WORLD_READABLE = 0x0001;
	
	public static boolean mIsLoading = false;

	/**
	 * These list fields are reassigned to new lists by differentTypeCalllog on every call log
	 * rebuild. A group that has both incoming and missed calls appears in both of those lists as
	 * well as in the full list.
	 */
	public static List<AllCallLogListDomain> all_calllog_list;
	public static List<AllCallLogListDomain> income_calllog_list;
	public static List<AllCallLogListDomain> out_calllog_list;
	public static List<AllCallLogListDomain> miss_calllog_list;
	private CallLogDao mCommDBDAO;
	/**
	 * Holds only groups loaded from the DAO that have outgoing calls, ordered by their newest
	 * outgoing call.
	 */
	public static List<AllCallLogListDomain> save_calllog_list;
	
	/**
	 * Keys are fixPhoneNumber output. The map stays null until the first contacts rebuild. When
	 * two contact rows normalize to the same number, the later row replaces the earlier one.
	 */
	public static HashMap<String, ContactInfo> mContactInfoMap;
	public static HashMap<String, String>      mContactNameForContactIdMap;
	/**
	 * Keyed by contact id, not by phone number, so a photo lookup by number goes through
	 * mContactInfoMap first.
	 */
	public static HashMap<String, Bitmap>      mContactPhoto;
	/**
	 * Prepended by fixPhoneNumber to any number without a leading "+". Changing it after the
	 * contacts map is built would make new lookups miss keys that were built with the old prefix.
	 */
	public static String mDefaultCountryCode = "+86";
	
	private static APPOnCreateInitCache mInstance;
	private ContentObserver mContentObserver;  //监听contact
	private ContentObserver mCalllogContentObserver;  //监听calllog
	
    private Uri uri_time = CallLog.Calls.CONTENT_URI;
	
	/**
	 * The order of steps matters: the DAO and the country prefix are set up before refresh()
	 * starts the background thread, so that thread sees the final prefix.
	 */
	private APPOnCreateInitCache(Context ctx) {
		mContentObserver = new ContactsContentObserver(this);
		mCalllogContentObserver = new CallLogContentObserver(this);
		mContext = ctx;
		mCommDBDAO = CallLogDao.getInstance(mContext);
		// With registration info present, the DAO is scoped to that account id. Without it, the
		// default DAO is used.
		RegistrationInfo info = RegistrationHelper.getRegistrationInfo(mContext);
		if (info == null) {
			mCommDBDAO = CallLogDao.getInstance(mContext);
		} else {
			mCommDBDAO = CallLogDao.getInstance(mContext,info.getAccountId());
		}
    	// Both observers hold this instance and are registered with notifyForDescendants set to
    	// false.
    	mContext.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, false, mContentObserver);
    	mContext.getContentResolver().registerContentObserver(uri_time, false, mCalllogContentObserver);
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String mcc = "";
		try {
			// The first three characters of the subscriber id are used as the mobile country code.
			// If the id is null or too short, or the call throws, the exception is printed and mcc
			// keeps its initial value.
			mcc = tm.getSubscriberId().substring(0, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// mccCodes and dialCodes are parallel arrays indexed together. The loop has no break, so
		// when several entries match, the last match wins.
		for (int i = 0; i < CountryCodeTable.mccCodes.length; i++) {
			if (CountryCodeTable.mccCodes[i].equals(mcc)) {
				mDefaultCountryCode = CountryCodeTable.dialCodes[i];
			}
		}
		refresh();
	}
	
	/**
	 * Unlike getInstance, this always builds a new instance, which registers its own observers and
	 * starts its own refresh thread.
	 */
	public static void init(Context ctx) {
		mInstance = new APPOnCreateInitCache(ctx);
	}
	
	/**
	 * Normalizes a number into the form used as a cache key. Null or empty input gives "". Dashes
	 * and spaces are removed. A result shorter than two characters is returned without a prefix. A
	 * leading "00" becomes "+". Anything still without "+" gets mDefaultCountryCode prepended.
	 * Example: "00 44-20" becomes "004420" and then "+4420". With a default of "+86", "138-0000"
	 * becomes "+861380000".
	 */
	public static String fixPhoneNumber(String phoneNumber) {        
        if (phoneNumber == null || phoneNumber.length() == 0) {
            return "";
        }
        // replace '-'
        phoneNumber = phoneNumber.replaceAll("-", "");
        phoneNumber = phoneNumber.replaceAll(" ", "");
        if (phoneNumber == null || phoneNumber.length() < 2) {
            return phoneNumber;
        }
        // replaceFirst rewrites the first "00", which startsWith has just shown to be the leading
        // one.
        if (phoneNumber.startsWith("00")) {
        	phoneNumber = phoneNumber.replaceFirst("00", "+");
        }
        if (!phoneNumber.startsWith("+")) {
        	phoneNumber = mDefaultCountryCode + phoneNumber;
        }
        return phoneNumber;
    }
	
	/**
	 * Performs the same dash and space stripping as fixPhoneNumber, but adds no prefix.
	 */
	public static String fixNumber(String number) {        
        if (number == null || number.length() == 0) {
            return "";
        }
        number = number.replaceAll("-", "");
        number = number.replaceAll(" ", "");
        return number;
    }
	
	/**
	 * Returns false until the contact cache is built; the lookup uses the normalized number.
	 */
	public static boolean contains(String phoneNumber) {
		phoneNumber = fixPhoneNumber(phoneNumber);
		return mContactInfoMap != null && mContactInfoMap.containsKey(phoneNumber);
	}
	
	/**
	 * When no contact matches, the caller's original, unnormalized number is returned, so it can
	 * be shown in place of a name.
	 */
	public synchronized static String getContactNameByPhone(String phoneNumber) {
		String fixedNumber = fixPhoneNumber(phoneNumber);
		if (mContactInfoMap != null && mContactInfoMap.containsKey(fixedNumber)) {
			return mContactInfoMap.get(fixedNumber).getDisplayName();
		}
		return phoneNumber;
	}
	
	/**
	 * Does a two-step lookup: normalized number to ContactInfo, then contact id to bitmap. It
	 * returns null if either map is unbuilt, the number is unknown, or the contact has no photo.
	 */
	public synchronized static Bitmap getContactPhotoByPhone(String phoneNumber) {
		Bitmap ret = null;
		phoneNumber = fixPhoneNumber(phoneNumber);
		if(mContactInfoMap==null){
			return ret;
		}
		ContactInfo ci = mContactInfoMap.get(phoneNumber);
		if(ci!=null && mContactPhoto!=null){
			ret = mContactPhoto.get(ci.getContactId());
		}
		return ret;
	}
	
	/**
	 * Flattens the grouped map into the static lists. Groups read from the call log go into every
	 * list whose sublist is non-empty. Groups from the DAO are added only to the full list and,
	 * when they have outgoing calls, to the outgoing and saved lists. Each list is then sorted by
	 * the head date of its matching sublist.
	 */
	private void differentTypeCalllog(Map<String, AllCallLogListDomain> callLog_map){
		all_calllog_list=new ArrayList<AllCallLogListDomain>();
		income_calllog_list=new ArrayList<AllCallLogListDomain>();
		out_calllog_list=new ArrayList<AllCallLogListDomain>();
		miss_calllog_list=new ArrayList<AllCallLogListDomain>();
		save_calllog_list = new ArrayList<AllCallLogListDomain>();   //备份增加的数据
		for(String key:callLog_map.keySet()){
			AllCallLogListDomain all=callLog_map.get(key);
			all_calllog_list.add(all);
			if(all.getIncome_calllog_list().size()>0){
				income_calllog_list.add(all);
			}
			if(all.getOut_calllog_list().size()>0){
				out_calllog_list.add(all);
			}
			if(all.getMiss_calllog_list().size()>0){
				miss_calllog_list.add(all);
			}
		}
		
		Map<String,AllCallLogListDomain> acllList=mCommDBDAO.getSavedCallLogMap(); 
		for(String key:acllList.keySet()){
			AllCallLogListDomain all=acllList.get(key);
			all_calllog_list.add(all);
			if(all.getOut_calllog_list().size()>0){
				out_calllog_list.add(all);
				save_calllog_list.add(all);
			}
		}
		
		List<AllCallLogListDomain> saveLogList=mCommDBDAO.getSavedCallLogs(); 
		for (AllCallLogListDomain all: saveLogList) {
			all_calllog_list.add(all);
			if(all.getOut_calllog_list().size()>0){
				out_calllog_list.add(all);
				save_calllog_list.add(all);
			}
		}
		
		// Mode 0 compares the full sublist, mode 1 incoming, mode 2 outgoing and mode 3 missed.
		// The saved list uses mode 2 because it only holds groups with outgoing calls.
		sortTimeForCalllog(all_calllog_list,0);
		sortTimeForCalllog(income_calllog_list,1);
		sortTimeForCalllog(out_calllog_list,2);
		sortTimeForCalllog(miss_calllog_list,3);
		sortTimeForCalllog(save_calllog_list,2);
	}
	
	/**
	 * Sorts newest first by comparing slot i with every later slot j and swapping when j is newer,
	 * so slot i ends up holding the maximum of the rest. Example: dates [5,9,7]. At i=0, 9 is
	 * swapped in to give [9,5,7]. At i=1, 7 beats 5 and gives [9,7,5]. Every date must be a
	 * numeric string, or parseLong throws.
	 */
	private void sortTimeBase(List<CallLogInfo> list ){
		for (int i = 0; i < list.size(); i++) {
            for (int j = (i + 1); j < list.size(); j++) {
               String date_0=list.get(i).getDate();
               String date_1=list.get(j).getDate();
               long d_0=Long.parseLong(date_0);
               CallLogInfo c_0=list.get(i);
               long d_1=Long.parseLong(date_1);
               CallLogInfo c_1=list.get(j);
                if ( d_1 > d_0 ){
                    list.set(i, c_1);
                    list.set(j, c_0);
                 }
             }
         }
	}
	
	/**
	 * Re-sorts all four sublists, then takes first_type from the newest entry overall. The full
	 * sublist must be non-empty, or get(0) throws.
	 */
	private void sortTimeForCallLogInfo(AllCallLogListDomain ald){
		 sortTimeBase(ald.getAll_calllog_list());//排序
		 sortTimeBase(ald.getIncome_calllog_list());//排序
		 sortTimeBase(ald.getOut_calllog_list());//排序
		 sortTimeBase(ald.getMiss_calllog_list());//排序
		 ald.setFirst_type(ald.getAll_calllog_list().get(0).getType());//---所有记录最新一次记录
	}
	
	/**
	 * Sorts groups newest first using the same exchange sort as sortTimeBase, comparing the head
	 * date of the sublist that mode selects. It relies on each sublist already being newest first,
	 * and on every group passed in having a non-empty selected sublist.
	 */
	public static void sortTimeForCalllog(List<AllCallLogListDomain> list,int mode) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = (i + 1); j < list.size(); j++) {
				String date_0=null;
				String date_1=null;
				if (mode==0) {
					date_0 = list.get(i).getAll_calllog_list().get(0).getDate();// 取一条日志的时间
					date_1 = list.get(j).getAll_calllog_list().get(0).getDate();// 取一条日志的时间
				}else if (mode==1) {
					date_0 = list.get(i).getIncome_calllog_list().get(0).getDate();// 取一条日志的时间
					date_1 = list.get(j).getIncome_calllog_list().get(0).getDate();// 取一条日志的时间
				}else if (mode==2) {
					date_0 = list.get(i).getOut_calllog_list().get(0).getDate();// 取一条日志的时间
					date_1 = list.get(j).getOut_calllog_list().get(0).getDate();// 取一条日志的时间	
				}else if (mode==3) {
					date_0 = list.get(i).getMiss_calllog_list().get(0).getDate();// 取一条日志的时间
					date_1 = list.get(j).getMiss_calllog_list().get(0).getDate();// 取一条日志的时间	
				}else if (mode==3) {
					date_0 = list.get(i).getSave_calllog_list().get(0).getDate();// 取一条日志的时间
					date_1 = list.get(j).getSave_calllog_list().get(0).getDate();// 取一条日志的时间	
				}
				
				
				long d_0 = Long.parseLong(date_0);
				AllCallLogListDomain c_0 = list.get(i);
				long d_1 = Long.parseLong(date_1);
				AllCallLogListDomain c_1 = list.get(j);
				if (d_1 > d_0) {
					list.set(i, c_1);
					list.set(j, c_0);
				}
			}
		}
	}

	/**
	 * Reads the call log in the provider's default order, which is date descending, and builds one
	 * group per raw number string. Contact matching uses the normalized number, but map keys stay
	 * raw until the merge pass below folds duplicate spellings together.
	 */
	public synchronized void rebuildCalllogCache() {
		if (mContactInfoMap == null) {
			// the contact cache is needed to match call log numbers to contacts
			rebuildContactsCache();
		}
		
		Map<String, AllCallLogListDomain> callLog_map = new HashMap<String, AllCallLogListDomain>();
		String[] STRS = { CallLog.Calls.NUMBER, CallLog.Calls.DATE,
				CallLog.Calls.TYPE,
				CallLog.Calls.DURATION,CallLog.Calls._ID};
		Cursor callLogCursor = mContext.getContentResolver().query(uri_time, STRS,
				null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

		if (callLogCursor != null) {
			while (callLogCursor.moveToNext()) {

				String phone_ = callLogCursor.getString(0); //电话号码
				String phone = fixPhoneNumber(phone_);
				String time_ = callLogCursor.getString(1); //时间
				int type  = callLogCursor.getInt(2);
				int duration = callLogCursor.getInt(3); // 通话时长
				int id = callLogCursor.getInt(4);
				// The CallLogInfo is built from the row's own time before time_ may be overwritten
				// below, so the entry keeps its real call time.
				CallLogInfo c = new CallLogInfo(time_,duration,type,id);
				// 是否有联系人信息
				if (mContactInfoMap.containsKey(phone)) {
					String name_ = mContactInfoMap.get(phone).getDisplayName(); // 通话名字
					String contact_id_ = mContactInfoMap.get(phone).getContactId();// 联系人id
					AllCallLogListDomain alcl_hasContact;
					if (callLog_map.containsKey(phone_)) {// 该电话号码存在
						alcl_hasContact = callLog_map.get(phone_);
						alcl_hasContact = newAllCallLogListByType(type, c, alcl_hasContact);
					} else {// 要插条数据--新联系人
						alcl_hasContact = newAllCallLogListByType(type, c, 0);
						alcl_hasContact.setParameters(name_, phone_, contact_id_,null);// 名字 电话号码 contact_id
					}
					
					ContactInfo _cid = mContactInfoMap.get(phone);
					// Updates the shared ContactInfo in place so that its last_time becomes the
					// later of the stored time and this call's time. For example, stored 200 and
					// call 150 keeps 200.
					if (!TextUtils.isEmpty(_cid.getLast_time())) {
						long last_time = Long.parseLong(_cid.getLast_time());
						long call_time = Long.parseLong(time_);
						if (last_time > call_time) {
							time_ = _cid.getLast_time();
						}
						_cid.setLast_time(time_ + "");
					} else {
						_cid.setLast_time(time_);
					}
					// Only groups that actually hold an entry are stored.
					if (alcl_hasContact.getAll_calllog_list().size() > 0) {
						callLog_map.put(phone_, alcl_hasContact);// 将真实号码作为key
					}
				} else {// 没有通话记录人信息---陌生号码
					AllCallLogListDomain alcl_nohasContact;
					if (callLog_map.containsKey(phone_)) {// 该电话号码存在
						alcl_nohasContact = callLog_map.get(phone_);
						alcl_nohasContact = newAllCallLogListByType(type, c, alcl_nohasContact);
					} else {// 要插条数据--陌生号码
						// A number with no contact is grouped with the raw number used as its
						// display name and no contact id.
						alcl_nohasContact = newAllCallLogListByType(type, c, 1);
						alcl_nohasContact.setParameters(phone_, phone_, null,// 名字
								// 电话号码
								// contact_id
								null);
					}
					if (alcl_nohasContact.getAll_calllog_list().size() > 0) {
						callLog_map.put(phone_, alcl_nohasContact);// 将真实号码作为key
					}
				}
			}
			callLogCursor.close();
		}
		
		//把第一层map里面的指定相同的记录合并到一起的
		//另外，又是为了防止同一个号码用不同的方式保存的，比如，号码一样，只是去掉了+号
		Iterator<String> iterator = callLog_map.keySet().iterator();
		while (iterator.hasNext()) {
			
			String temp_phone = iterator.next();
			String temp = fixPhoneNumber(temp_phone);
			if (!temp_phone.equals(temp)) {
				if (callLog_map.containsKey(temp)) {
					AllCallLogListDomain temp_allcalllogdomain_4 = callLog_map
							.get(temp);
					AllCallLogListDomain temp_allcalllogdomain_0 = callLog_map
							.get(temp_phone);
					joinRepeatCalllog(temp_allcalllogdomain_0,temp_allcalllogdomain_4);// 在本身总表add
					iterator.remove();
				}
			}
		}
		differentTypeCalllog(callLog_map);

	}
	
	/**
	 * Appends the four sublists of temp_all into the target group, then re-sorts it so the heads
	 * and first_type reflect the newest merged call. Name and contact id come from the target
	 * group only.
	 */
	private void joinRepeatCalllog(AllCallLogListDomain temp_all,AllCallLogListDomain moved_all_calllog_list){
		//合并此两次的值
		moved_all_calllog_list.getAll_calllog_list().addAll(
				temp_all.getAll_calllog_list());
		
		// ---->miss_calllog_list
		moved_all_calllog_list.getMiss_calllog_list().addAll(
				temp_all.getMiss_calllog_list());

		// -----income_calllog_list
		moved_all_calllog_list.getIncome_calllog_list().addAll(
				temp_all.getIncome_calllog_list());

		// -----out_calllog_list
		moved_all_calllog_list.getOut_calllog_list().addAll(
				temp_all.getOut_calllog_list());
		sortTimeForCallLogInfo(moved_all_calllog_list); //排序calllog
	}
	
	private AllCallLogListDomain newAllCallLogListByType(int calllog_type,CallLogInfo c,int phone_self){
		AllCallLogListDomain newAllCallLog = new AllCallLogListDomain(calllog_type,phone_self,false);
		return newAllCallLogListByType(calllog_type,c,newAllCallLog);
	}
	
	/**
	 * Uses the CallLog.Calls type values: 1 is incoming, 2 is outgoing and 3 is missed. Any other
	 * type, such as voicemail or rejected, is filed as missed.
	 */
	private AllCallLogListDomain newAllCallLogListByType(int calllog_type,CallLogInfo c,AllCallLogListDomain newAllCallLog){
		switch (calllog_type) {
		case 1:
			newAllCallLog.add_income_calllog_list(c);
			break;
		case 2:
			newAllCallLog.add_out_calllog_list(c);
			break;
		case 3:
			newAllCallLog.add_miss_calllog_list(c);
			break;
		default:
			newAllCallLog.add_miss_calllog_list(c);
			break;
		}
		return newAllCallLog;
	}
	
    final synchronized void rebuildEimContactsCache() {
	}
    
    /**
     * Returns a sorted copy of the contacts. It throws NullPointerException if the contacts cache
     * has not been built.
     */
    public static List<ContactInfo> getContactList() {
    	List<ContactInfo> retList = new ArrayList<ContactInfo>(mContactInfoMap.size());
    	retList.addAll(mContactInfoMap.values());  	
    	Collections.sort(retList,new ContactInfoComparator());  	
    	return retList;
    }

    /**
     * Builds new maps locally and swaps all three in together under the class lock at the end, so
     * static synchronized readers never see half-filled maps. Rows with a null display name are
     * skipped.
     */
    final synchronized void rebuildContactsCache() {
    	HashMap<String, ContactInfo> contactInfoMap = new HashMap<String, ContactInfo>();
    	HashMap<String, String> contactNameForContactIdMap = new HashMap<String, String>();
 
    	String[] projection = { 
    			ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 
    			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
    			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
    			ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, 
    			ContactsContract.CommonDataKinds.Phone.NUMBER 
    			};
    	Cursor contactsCur = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
    			projection, //Which columns to return. 
    			null,       // Which rows to return (all rows)
    			null,       // Selection arguments (none)
    			null);      //sort order. Use default one
   
    	while (contactsCur != null && contactsCur.moveToNext()) { 
    		ContactInfo ci = new ContactInfo(); 
    		ci.setRawId(contactsCur.getString(0)); //DB ContactsContract.RawContacts._ID
    		ci.setContactId(contactsCur.getString(1)); //contact_id
    		ci.setDisplayName(contactsCur.getString(2)); //display_name
    		ci.setPhoneNumber(contactsCur.getString(4)); //phone_number
    		if(null != ci.getDisplayName()){
    			// Example: "Ann Lee" gives sort key "ANN LEE", which becomes "ANN,LEE" and splits
    			// into ["ANN","LEE"]. The initials are "AL" and align is [3,3]. setSysContact then
    			// receives "266533", "25", [3,3] and "ANNLEE".
    			String sortkey = converterToSortKey(ci.getDisplayName());
    			if(!TextUtils.isEmpty(sortkey)){
	    			// Removes three-space runs, then turns every remaining non-alphanumeric
	    			// character into a comma, so splitting on comma runs yields the words.
	    			String finalsortkey = sortkey.replaceAll("   ", "")
	    					                     .replaceAll("[^A-Za-z0-9]", ",");
	    			String sortkeys[] = finalsortkey.split(",+");
	    	        
	            	//为了筛选出按照sortkey拼音首字母和数字方式的组合
	            	int align_array[] = new int[sortkeys.length];
	            	StringBuilder sb_sortkey = new StringBuilder();
	            	for(int i=0;i<sortkeys.length;i++){
	            		if(sortkeys[i].length()>0){
	            		sb_sortkey.append(sortkeys[i].substring(0, 1));
	            		align_array[i] = sortkeys[i].length();
	            		}
	            	}
	            	ci.setSysContact(replaceNumAcii(finalsortkey), replaceNumAcii(sb_sortkey.toString()),
	            			align_array, finalsortkey.replaceAll(",", "").toUpperCase());
	            
	            	// Keeps only CJK ideographs in the U+4E00 to U+9FBF range, Latin letters and
	            	// digits.
	            	ci.setHighlight_displayname(contactsCur.getString(2).replaceAll("[^\u4E00-\u9FBFa-zA-Z0-9]", ""));
    			}

    			// Number keys are normalized. A duplicate normalized number overwrites the earlier
    			// contact, while the id-to-name map keeps one name per contact id.
    			contactInfoMap.put(fixPhoneNumber(ci.getPhoneNumber()), ci);
    			contactNameForContactIdMap.put(ci.getContactId(), ci.getDisplayName());
    		}
    	}
    	if (contactsCur != null) {
    		contactsCur.close();
    		contactsCur = null;
    	}
    		//加载图片
    	HashMap<String, Bitmap> contactPhoto = rebuildContactPhoto(mContext);
    	synchronized (APPOnCreateInitCache.class) {
    		mContactInfoMap = contactInfoMap;
    		mContactNameForContactIdMap = contactNameForContactIdMap;
    		mContactPhoto = contactPhoto;
    	}
	}
    
    /**
     * Scans every Data row and keeps rows with a non-null photo blob. A later blob for the same
     * contact id overwrites an earlier one. BitmapFactory returns null for bytes it cannot decode,
     * and that null is stored. Any exception is printed, and the photos collected so far are
     * returned.
     */
    public static synchronized HashMap<String, Bitmap> rebuildContactPhoto(Context ctx) {
		HashMap<String, Bitmap> mContactPhoto = new HashMap<String, Bitmap>();
		try {
			// Which columns to return.
			String[] projection = { ContactsContract.Data.CONTACT_ID, 
					ContactsContract.Contacts.Photo.PHOTO // photo
			};
			Cursor contactPhotoCursor = ctx.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, projection,
					null,
					null, null);

			if (contactPhotoCursor != null) {
				while (contactPhotoCursor.moveToNext()) {
					String contactId = contactPhotoCursor
							.getString(contactPhotoCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					byte[] bytes = contactPhotoCursor
							.getBlob(contactPhotoCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
					if (bytes != null) {
						mContactPhoto.put(contactId, BitmapFactory.decodeStream(new ByteArrayInputStream(bytes)));
					}
				}
				contactPhotoCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mContactPhoto;
	}
    
   
    //Get all contacts from contact book
    public synchronized static Collection<ContactInfo> getAllContacts() {
    	// Returns the map's live values view rather than a copy. It throws if the cache is
    	// unbuilt.
    	return mContactInfoMap.values();
    }
    
    /**
     * 汉字转换为拼音
     * @param str
     *            要转成拼音的中文字符串
     * @return 拼音
     */
    public static String converterToSortKey(String str) {
    	// Replaces each character above U+0080 with its first uppercase, toneless pinyin reading,
    	// preceded by a space if needed and followed by ", ". Other characters are copied as they
    	// are. If the pinyin lookup throws, including when it returns no readings, the exception
    	// is printed and the character is dropped. Example: two Chinese characters produce " A, B,
    	// " before the final trim gives "A, B,".
    	str = str.trim();
	    char[] input = str.trim().toCharArray();
	    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	    format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
	    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	    String output = "";
	    for (int i = 0; i < input.length; i++) {
	    	if (input[i] > '\u0080') {
	    		try {
	    			String temp[] = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
					String pinyin = temp[0];
					if (output.endsWith(" ")) {
						output += pinyin + ", ";
					} else {
						output += " " + pinyin + ", ";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } else {
	            output += input[i];
	        }
	    }
	    return output.toUpperCase().trim();
    }

    /*
     *  
     *    replace the alphabat with ascii.digit
     *    a.b.c. -> 2
     *    d.e.f  -> 3
     */
    public static String replaceNumAcii(String raw_str){
    	// Maps letters to phone keypad digits and keeps digits. All other characters, such as
    	// commas and spaces, are dropped. Example: "ANN,LEE" gives "266533".
    	StringBuilder sb = new StringBuilder();
    	String upper = raw_str.toUpperCase();
    	for(int i=0;i<upper.length();i++){
    		char alphabat = upper.charAt(i);
    		if(alphabat>='A'&&alphabat<='C'){
    			sb.append("2");
    		}else if(alphabat>='D'&&alphabat<='F'){
    			sb.append("3");
    		}else if(alphabat>='G'&&alphabat<='I'){
    			sb.append("4");
    		}else if(alphabat>='J'&&alphabat<='L'){
    			sb.append("5");
    		}else if(alphabat>='M'&&alphabat<='O'){
    			sb.append("6");
    		}else if(alphabat>='P'&&alphabat<='S'){
    			sb.append("7");
    		}else if(alphabat>='T'&&alphabat<='V'){
    			sb.append("8");
    		}else if(alphabat>='W'&&alphabat<='Z'){
    			sb.append("9");
    		}else if(alphabat >='0' && alphabat <= '9'){
    			sb.append(alphabat);
    		}
    	}
    	
    	return sb.toString();
    }
	
	/**
	 * Creates the instance only when none exists yet. Otherwise the ctx argument is ignored.
	 */
	public static APPOnCreateInitCache getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new APPOnCreateInitCache(ctx);
		}
		return mInstance;
	}
	/**
	 * Starts a new thread on every call. Overlapping rebuilds are serialized by the synchronized
	 * rebuild methods.
	 */
	public void reloadCalllogCache(Handler mHandler,int requestid) {
		 new Thread(
		 new CallLogLoadThread(this,mHandler,requestid)
		 ).start();
	}
	
	public void reloadEimCache() {
		new Thread(
		new EimLoadThread(this)
		).start();
	}
	
	/**
	 * Rebuilds the contacts cache synchronously on the caller's thread.
	 */
	public void reload() {
		rebuildContactsCache();
	}
	public void refresh() {
		CacheRefreshThread t = new CacheRefreshThread(this);
		t.start();
	}
	
	/**
	 * Copies values from the "data" preferences into SettingsHolder's static fields, using the
	 * given defaults when a key is absent. ringVolume is 70 only in normal ringer mode and 0 in
	 * silent or vibrate mode. The preference keys must match the ones the writer uses exactly.
	 */
	final void getSystemSettings(){
		SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		SettingsHolder.uploadTime=sp.getLong("upload_time", 0);
		AudioManager am=(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode=am.getRingerMode();
		if(ringerMode == AudioManager.RINGER_MODE_NORMAL){
			SettingsHolder.ringVolume=70;
		}else 
			SettingsHolder.ringVolume=0;
		
		SettingsHolder.sysMsgSound = sp.getInt("sys_msg_sound", 1);
		SettingsHolder.sysMsgVibrator = sp.getInt("sys_msg_vibrator", 1);
		SettingsHolder.sysMsgRingtoneName = sp.getString("sys_msg_ringtone_name", "default");
		SettingsHolder.sysMsgRingtonePath = sp.getString("sys_msg_ringtone_path", "");
		SettingsHolder.userFirstLogin = sp.getInt("user_frist_login", 1);
		SettingsHolder.initialized = true;
		SettingsHolder.loaded = true;
		SettingsHolder.checkFunctionIntroduction = sp.getBoolean("check_function_introduction", false);
		if(SettingsHolder.initialized){
		}
	}
}
