/*
 * Keeps one SQLite database per account, holding a user profile table, a message table with
 * attachment rows keyed by message id, a web cache table keyed by an integer type, and a
 * meeting-contact table grouped by meeting id. getInstance builds a new manager for each call and
 * closes the previous helper. Each constructor overwrites the static database handle that every
 * method here reads, so a call for another account also redirects any manager objects already
 * held. Storing a message first removes any stored row and attachments with the same msgId, and
 * insertMessages then adds the new attachments. Meeting groups are rebuilt in memory from flat
 * contact rows.
 */
package com.draranex.pocketoffice.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draranex.pocketoffice.db.PocketDbHelper;
import com.draranex.pocketoffice.db.UserMultimediaColumns;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.dial.domain.MeetingGroupDomain;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.domain.http.MsgChargeSuccessOrFailDetailDomain;
import com.draranex.pocketoffice.domain.msg.MultimediaDomain;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.contacts.ContactUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理数据库的操作
 */
public class CoreDataManager {

	/**
	 * Static, so it is shared by all instances; each constructor call replaces it, and every query
	 * in this class runs against the most recently opened account database.
	 */
	public static SQLiteDatabase database = null;

	/**
	 * Holds the most recently built manager and is replaced on every successful getInstance call.
	 */
	private static CoreDataManager instance = null;

	private Context appContext = null;

	public PocketDbHelper helper = null;

	/**
	 * 每次调用都会为该账号重新创建实例
	 */
	public static synchronized CoreDataManager getInstance(Context context,String account) {
		// A null or empty account returns null and leaves the current instance and database
		// untouched, so callers must handle null.
		if (TextUtils
				.isEmpty(account)){
			return null;
		}
		// The old helper is closed only after the new constructor has already reassigned the
		// static handle, so closing it does not affect the handle used from then on.
		CoreDataManager previous = instance;
		instance = new CoreDataManager(context,account);
		if (previous != null && previous.helper != null) {
			previous.helper.close();
		}
		return instance;
	}

	public CoreDataManager(Context context, String account) {
		appContext = context.getApplicationContext();
		// The file name is built from the account, e.g. account "abc" opens "abc_CoreData.db",
		// which keeps each account's data in its own file.
		helper = new PocketDbHelper(appContext, account + "_CoreData.db");
		database = helper.getWritableDatabase();
	}

	/**
	 * True when at least one row has this userId; the finally block closes the cursor on every
	 * return path.
	 */
	private boolean hasUser(String userId) {
		Cursor cursor = null;
		try {
			cursor = database.query(PocketDbHelper.pocketUserInfoTable, null,
					"userId = ?", new String[] { userId }, null, null, null);
			if(cursor == null){
				return false;
			}
			return cursor.getCount() > 0 ? true : false;
		} finally {
			if(cursor != null){
				cursor.close();
			}	
		}
	}

	private boolean hasMessage(String msgId) {
		Cursor cursor = null;
		try {
			cursor = database.query(PocketDbHelper.pocketMsgInfoTable, null,
					"msgId = ?", new String[] { msgId }, null, null, null);
			if(cursor == null){
				return false;
			}
			return cursor.getCount() > 0 ? true : false;
		} finally {
			if(cursor != null){
				cursor.close();
			}	
		}
	}

	/**
	 * Replace semantics: any existing row with the same userId is deleted, then a new row is
	 * inserted. Returns -1 for a null user, otherwise the row id from SQLiteDatabase.insert.
	 * starLevel and updateTime are not written here; updateUser is what sets them.
	 */
	public long insertUser(User user) {
		long result = -1;
		if (user == null) {
			return result;
		}
		ContentValues values = new ContentValues();
		// The transaction covers only the existence check and delete and is committed before the
		// insert below runs.
		database.beginTransaction();
		if (hasUser(user.getUserId())) {
			deleteUser(user);
		}

		values.put("userId", user.getUserId());
		values.put("cityCode", user.getCityCode());
		values.put("curMonthFee", user.getCurMonthFee());
		values.put("remainFee", user.getRemainFee());
		values.put("custName", user.getCustName());
		values.put("customerType", user.getCustomerType());
		values.put("customerTypeName", user.getCustomerTypeName());
		values.put("brandIndName", user.getBrandIndName());
		values.put("custServiceGrade", user.getCustServiceGrade());
		values.put("serviceStartDate", user.getServiceStartDate());
		values.put("serviceStartDate", user.getServiceStartDate());
		values.put("documentsType", user.getDocumentsType());
		values.put("documentsId", user.getDocumentsId());
		values.put("custManager", user.getCustManager());
		values.put("managerPhone", user.getManagerPhone());
		values.put("hcustKindName", user.getHcustKindName());
		values.put("hcustPropsName", user.getHcustPropsName());
		values.put("email", user.getEmail());
		values.put("realName", user.getRealName());

		database.setTransactionSuccessful();
		database.endTransaction();
		if (values.size() > 0) {
			result = database.insert(PocketDbHelper.pocketUserInfoTable,
					null, values);
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Partial update: string fields that are null or empty are skipped, so the stored values stay;
	 * starLevel and updateTime are written unconditionally. Returns the number of rows changed,
	 * which is 0 for a null user or an unknown userId.
	 */
	public int updateUser(User user) {
		ContentValues values = null;

		int result = 0;
		if (user == null) {
			return result;
		}
		// Captured once and used as the where argument, so the row is matched by the user's own
		// id.
		String userId = user.getUserId();
		values = new ContentValues();
		if (!TextUtils.isEmpty(user.getUserId())) {
			values.put("userId", user.getUserId());
		}

		if (!TextUtils.isEmpty(user.getCityCode())) {
			values.put("cityCode", user.getCityCode());
		}
		if (!TextUtils.isEmpty(user.getCurMonthFee())) {
			values.put("curMonthFee", user.getCurMonthFee());
		}
		if (!TextUtils.isEmpty(user.getRemainFee())) {
			values.put("remainFee", user.getRemainFee());
		}
		if (!TextUtils.isEmpty(user.getCustName())) {
			values.put("custName", user.getCustName());
		}
		if (!TextUtils.isEmpty(user.getCustomerType())) {
			values.put("customerType", user.getCustomerType());
		}
		if (!TextUtils.isEmpty(user.getCustomerTypeName())) {
			values.put("customerTypeName", user.getCustomerTypeName());
		}
		if (!TextUtils.isEmpty(user.getBrandIndName())) {
			values.put("brandIndName", user.getBrandIndName());
		}
		if (!TextUtils.isEmpty(user.getCustServiceGrade())) {
			values.put("custServiceGrade", user.getCustServiceGrade());
		}

		if (!TextUtils.isEmpty(user.getServiceStartDate())) {
			values.put("serviceStartDate", user.getServiceStartDate());
		}
		if (!TextUtils.isEmpty(user.getDocumentsType())) {
			values.put("documentsType", user.getDocumentsType());
		}
		if (!TextUtils.isEmpty(user.getDocumentsId())) {
			values.put("documentsId", user.getDocumentsId());
		}
		if (!TextUtils.isEmpty(user.getCustManager())) {
			values.put("custManager", user.getCustManager());
		}
		if (!TextUtils.isEmpty(user.getHcustKindName())) {
			values.put("hcustKindName", user.getHcustKindName());
		}
		if (!TextUtils.isEmpty(user.getManagerPhone())) {
			values.put("managerPhone", user.getManagerPhone());
		}

		if (!TextUtils.isEmpty(user.getHcustPropsName())) {
			values.put("hcustPropsName", user.getHcustPropsName());
		}
		if (!TextUtils.isEmpty(user.getEmail())) {
			values.put("email", user.getEmail());
		}
		if (!TextUtils.isEmpty(user.getRealName())) {
			values.put("realName", user.getRealName());
		}
		// Unlike the fields above, these two carry no emptiness check, so whatever the User object
		// holds replaces the stored value.
		values.put("starLevel", user.getStarLevel());
		values.put("updateTime", user.getUpdateTime());
	

		if (values.size() > 0) {
			result = database.update(PocketDbHelper.pocketUserInfoTable,
					values, "userId = ?", new String[] { userId });
		}
		return result;
	}

	/**
	 * The user must be non-null; every row with its userId is removed and the count is returned.
	 */
	public int deleteUser(User user) {
		return database.delete(PocketDbHelper.pocketUserInfoTable,
				"userId = ?", new String[] { user.getUserId() });
	}

	/**
	 * Returns null when no row matches. Only the columns read below are restored, and userId comes
	 * from the argument. If reading throws, the trace is printed and the partly filled user is
	 * returned.
	 */
	public User getUser(String userId) {
		User currentUser = null;
		Cursor cursor = null;
		cursor = database.query(PocketDbHelper.pocketUserInfoTable, null,
				"userId = ?", new String[] { userId }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					currentUser = new User();
					currentUser.setUserId(userId);
					currentUser.setCurMonthFee(cursor.getString(cursor
							.getColumnIndex("curMonthFee")));
					currentUser.setManagerPhone(cursor.getString(cursor
							.getColumnIndex("managerPhone")));
					currentUser.setCityCode(cursor.getString(cursor
							.getColumnIndex("cityCode")));

					currentUser.setCurMonthFee(cursor.getString(cursor.getColumnIndex("curMonthFee")));
					currentUser.setRemainFee(cursor.getString(cursor.getColumnIndex("remainFee")));
					// updateTime is read as a long, while the other fields are read as strings.
					currentUser.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
					currentUser.setCustomerTypeName(cursor.getString(cursor.getColumnIndex("customerTypeName")));
					
					currentUser.setCustName(cursor.getString(cursor.getColumnIndex("custName")));
					currentUser.setStarLevel(cursor.getString(cursor.getColumnIndex("starLevel")));
					currentUser.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return currentUser;
	}

	/**
	 * 插入消息
	 */
	public long insertMessage(MsgChargeSuccessOrFailDetailDomain messageDomain) {
		// A null message leaves values empty, so 0 is returned without touching the table.
		// Otherwise a stored message with the same msgId is deleted together with its attachment
		// rows and inserted fresh; attachments themselves are added by insertMessages.
		long result = 0;
		ContentValues values = new ContentValues();
		if (messageDomain != null) {
			database.beginTransaction();
			if (hasMessage(messageDomain.getMsgId())) {
				deleteMessage(messageDomain);
				deleteMultimediaByMessage(messageDomain);
			}
			values.put("msgId", messageDomain.getMsgId());
			values.put("msgType", messageDomain.getMsgType());
			values.put("sender", messageDomain.getSender());
			values.put("recipient", messageDomain.getRecipient());
			values.put("createTime", messageDomain.getCreateTime());
			values.put("expTime", messageDomain.getExpTime());
			// content is dereferenced directly, so every non-null message passed in must have a
			// content object.
			values.put("type", messageDomain.content.getType());
			values.put("channel", messageDomain.content.getChannel());
			values.put("title", messageDomain.content.getTitle());
			// New rows get unread "0", which is the value the unread counters match, so each
			// stored message counts as unread until updateUnread changes its flag.
			values.put("unread", "0");
			values.put("attachment", "");
			values.put("content", messageDomain.content.getContent());
			values.put("redirectUrl", messageDomain.content.getRedirectUrl());
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		if (values.size() > 0) {
			result = database.insert(PocketDbHelper.pocketMsgInfoTable,
					null, values);
		} else {
			result = 0;
		}
		return result;
	}

	public int deleteMessage(MsgChargeSuccessOrFailDetailDomain messageDomain) {
		return database.delete(PocketDbHelper.pocketMsgInfoTable,
				"msgId = ?", new String[] { messageDomain.getMsgId() });
	}

	public int deleteMessageById(String msgId) {
		return database.delete(PocketDbHelper.pocketMsgInfoTable,
				"msgId = ?", new String[] { msgId });
	}

	/**
	 * Counts by fetching every matching row and reading the cursor size.
	 */
	public int getUnreadCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = database.query(PocketDbHelper.pocketMsgInfoTable, null,
					"unread = ?", new String[] { "0" }, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} finally {
			if(cursor != null){
				cursor.close();
			}	
		}
		return count;
	}

	/**
	 * Same count as getUnreadCount, restricted to one msgType.
	 */
	public int getUnreadCountByType(String msgType) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = database.query(PocketDbHelper.pocketMsgInfoTable, null,
					"unread = ? and msgType = ?", new String[] { "0", msgType }, null,
					null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} finally {
			if(cursor != null){
				cursor.close();
			}	
		}
		return count;
	}

	/**
	 * Sets the flag on every message of the given msgType at once; the counters above match unread
	 * against "0".
	 */
	public void updateUnread(String type, int readFlag) {
		ContentValues values = new ContentValues();
		values.put("unread", readFlag);
		database.update(PocketDbHelper.pocketMsgInfoTable,values,"msgType=?",new String[] { type });
	}

	/**
	 * notices must be non-null. The result starts at the list size and drops by one for each
	 * insert returning below 1, e.g. 5 notices with one null (0) and one failed insert (-1) give
	 * 3. The outer transaction wraps the batch, and the begin and end calls inside insertMessage
	 * nest within it.
	 */
	public long insertMessages(List<MsgChargeSuccessOrFailDetailDomain> notices) {
		long result = notices.size();
		database.beginTransaction();
		for (MsgChargeSuccessOrFailDetailDomain notice : notices) {
			// Because insertMessage removes old attachment rows for a repeated msgId, re-importing
			// a message replaces its attachments instead of duplicating them.
			if (insertMessage(notice) < 1) {
				result = result - 1;
			} else {
				List<MultimediaDomain> attachments = notice.content.getAttachment();
				if(attachments != null && attachments.size() > 0){
					for (MultimediaDomain attachmentItem : attachments) {
						// Stamping the message id as mid links each attachment row to the message,
						// which is how getAttachments finds it again.
						attachmentItem.setMid(notice.getMsgId());
						insertMultimedia(attachmentItem);
					}
				}
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return result;
	}

	/**
	 * Returns an empty list when nothing matches; each row goes through readMessage, which runs
	 * its own attachment queries per message.
	 */
	public List<MsgChargeSuccessOrFailDetailDomain> getMessagesByType(String msgType) {
		List<MsgChargeSuccessOrFailDetailDomain> noticeList = new ArrayList<MsgChargeSuccessOrFailDetailDomain>();
		Cursor cursor = null;
		try {
			cursor = database.query(PocketDbHelper.pocketMsgInfoTable, null,
					"msgType = ?", new String[] { msgType }, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						noticeList.add(readMessage(cursor));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			if(cursor != null){
				cursor.close();
			}	
		}
		return noticeList;
	}

	/**
	 * Reads the row the cursor is currently on; the caller positions the cursor and closes it. The
	 * attachment list is set only when at least one attachment row exists, otherwise content keeps
	 * whatever list it started with.
	 */
	public MsgChargeSuccessOrFailDetailDomain readMessage(Cursor cursor) {
		MsgChargeSuccessOrFailDetailDomain noticeDomain = new MsgChargeSuccessOrFailDetailDomain();
		noticeDomain.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
		noticeDomain.setMsgType(cursor.getString(cursor.getColumnIndex("msgType")));
		noticeDomain.content.setType(cursor.getString(cursor.getColumnIndex("type")));
		noticeDomain.content.setContent(cursor.getString(cursor.getColumnIndex("content")));
		noticeDomain.content.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		noticeDomain.content.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
		noticeDomain.content.setRedirectUrl(cursor.getString(cursor.getColumnIndex("redirectUrl")));
		noticeDomain.setExpTime(cursor.getString(cursor.getColumnIndex("expTime")));
		noticeDomain.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
		noticeDomain.setRecipient(cursor.getString(cursor.getColumnIndex("recipient")));
		noticeDomain.setSender(cursor.getString(cursor.getColumnIndex("sender")));
		// unread is assigned straight from the column as a string, e.g. "0" for a message stored
		// by insertMessage.
		noticeDomain.unread = cursor.getString(cursor.getColumnIndex("unread"));
		if(getAttachments(noticeDomain.getMsgId()).size() > 0){
			noticeDomain.content.setAttachment(getAttachments(noticeDomain.getMsgId()));
		}
		return noticeDomain;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// 附件
	// ///////////////////////////////////////////////////////////////////////////////
	public List<MultimediaDomain> getAttachments(String messageId) {
		// A null or empty id returns an empty list without querying; if reading throws, the trace
		// is printed and the rows read so far are returned.
		List<MultimediaDomain> multimediaList = new ArrayList<MultimediaDomain>();
		if (TextUtils.isEmpty(messageId)) {
			return multimediaList;
		}
		Cursor cursor = null;
		try {
			cursor = database.query(UserMultimediaColumns.userMultimediaTable,
					null, "mid=?", new String[] { messageId }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MultimediaDomain multimedia = new MultimediaDomain();
					// mid comes from the argument rather than from the row.
					multimedia.setMid(messageId);
					multimedia.set_id(cursor.getString(cursor
							.getColumnIndex("_id")));
					multimedia.setFileName(cursor.getString(cursor
							.getColumnIndex("fileName")));
					multimedia.setFilePath(cursor.getString(cursor
							.getColumnIndex("filePath")));
					multimedia.setFileSize(cursor.getString(cursor
							.getColumnIndex("fileSize")));
					multimedia.setType(cursor.getString(cursor
							.getColumnIndex("fileType")));
					multimedia.setFileUrl(cursor.getString(cursor
							.getColumnIndex("fileUrl")));
					multimediaList.add(multimedia);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return multimediaList;
	}

	/**
	 * Returns -1 for null, else the new row id. getType is stored under fileType, which
	 * getAttachments reads back into setType. mid must be set beforehand, as insertMessages does.
	 */
	public long insertMultimedia(MultimediaDomain multimedia) {
		long result = -1;
		if (multimedia != null) {
			ContentValues values = new ContentValues();
			values.put("mid",
					multimedia.getMid());
			values.put("fileUrl",
					multimedia.getFileUrl());
			values.put("filePath",
					multimedia.getFilePath());
			values.put("fileName",
					multimedia.getFileName());
			values.put("fileSize",
					multimedia.getFileSize());
			values.put("fileType",
					multimedia.getType());
			result = database.insert(UserMultimediaColumns.userMultimediaTable,
					null, values);
		}

		return result;
	}

	/**
	 * Removes every attachment row for the message's id; insertMessage calls it before
	 * re-inserting a repeated message.
	 */
	public int deleteMultimediaByMessage(MsgChargeSuccessOrFailDetailDomain domain) {
		return database.delete(UserMultimediaColumns.userMultimediaTable,
				"mid = ?",
				new String[] { domain.getMsgId() });
	}

	/**
	 * where and args go straight to SQLiteDatabase.delete, so a null where clears the whole table;
	 * returns the deleted row count.
	 */
	public int deleteRows(String table, String where, String[] args) {
		return database.delete(table, where, args);
	}

	/**
	 * Deletes the rows for cacheType, then inserts one new row, so a later read sees only this
	 * data. The type is matched as text, e.g. 3 becomes "3". The two steps are not in a
	 * transaction, so a failing insert leaves the type with no row.
	 */
	public long saveWebCache(int cacheType, long oldVersion, String webData) {
		database.delete("web_cache_table",
				UserMultimediaColumns.webTypeColumn + "= ?",
				new String[] { cacheType + "" });
		ContentValues values = new ContentValues();
		values.put(UserMultimediaColumns.webTypeColumn, cacheType);
		values.put(UserMultimediaColumns.oldTimeColumn, oldVersion);
		values.put(UserMultimediaColumns.webDataColumn, webData);
		return database.insert("web_cache_table", null,
				values);
	}

	/**
	 * Walks every matching row and keeps the last one's value; 0 when there is no row.
	 */
	public long getWebCacheTime(int cacheType) {
		long oldVersion = 0;
		Cursor cursor = database.query(
				"web_cache_table", null,
				UserMultimediaColumns.webTypeColumn + "= ?",
				new String[] { cacheType + "" }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					oldVersion = cursor.getLong(cursor
							.getColumnIndex(UserMultimediaColumns.oldTimeColumn));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return oldVersion;
	}

	/**
	 * Same walk as getWebCacheTime over the data column, returning "" when there is no row.
	 */
	public String getWebCacheString(int cacheType) {
		String webCacheString = "";
		Cursor cursor = database.query(
				"web_cache_table", null,
				UserMultimediaColumns.webTypeColumn + "= ?",
				new String[] { cacheType + "" }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					webCacheString = cursor.getString(cursor
							.getColumnIndex(UserMultimediaColumns.webDataColumn));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return webCacheString;
	}

	/**
	 * 获取会议联系人分组
	 */
	public List<MeetingGroupDomain> getMeetingGroups() {
		// map groups contacts by mid; mapName keeps the name from the first row seen for each mid.
		Map<String,List<ContactInfo>> map = new HashMap<String,List<ContactInfo>>();
		Map<String,String> mapName = new HashMap<String,String>();
		Cursor cursor = database.query(PocketDbHelper.callMeetingContactTable, null,
				null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String mid = cursor.getString(cursor.getColumnIndex("mid"));
				String number = cursor.getString(cursor.getColumnIndex("number"));
				int numberType = cursor.getInt(cursor.getColumnIndex("numbertype"));
				String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
				String rawContactId = cursor.getString(cursor.getColumnIndex("raw_contact_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String staffNo = cursor.getString(cursor.getColumnIndex("staff_no"));
				String eNameFirst = cursor.getString(cursor.getColumnIndex("e_name_first"));
				String eNameAll = cursor.getString(cursor.getColumnIndex("e_name_all"));
				// The display name comes from the in-memory contactNames lookup by contactId,
				// falling back to the number when it is missing or empty.
				String dName = ContactCallLogManager.contactNames.get(contactId);
				if(TextUtils.isEmpty(dName)){
					dName = number;
				}
				ContactInfo info = new ContactInfo(contactId, rawContactId, dName, number, staffNo, numberType, eNameFirst, eNameAll);
			    if(map.containsKey(mid)){
			    	map.get(mid).add(info);
			    }else{
			    	List<ContactInfo> list = new ArrayList<ContactInfo>();
			    	list.add(info);
			    	map.put(mid, list);
			    	mapName.put(mid, name);
			    }
			}
			cursor.close();
		}
		List<MeetingGroupDomain> groups = new ArrayList<MeetingGroupDomain>();
		// HashMap iteration, so the order of the returned groups is unspecified.
		for(Map.Entry<String, List<ContactInfo>> entry : map.entrySet()){
			String mid = entry.getKey();
			List<ContactInfo> cons = entry.getValue();
			String name = mapName.get(mid);
			// Each list holds at least one member, so the built name always ends in a comma before
			// trimming. E.g. members "Li" and "Wang" without highlight names give "Li,Wang,",
			// trimmed to "Li,Wang". A member with a non-empty highlight name replaces the text
			// with that name plus a comma and stops the loop.
			if(TextUtils.isEmpty(name)){
				// 没有会议名时用成员名拼接
				name = "";
				for(ContactInfo info : cons){
					if(!TextUtils.isEmpty(info.getHighlight_displayname())){
						name = info.getHighlight_displayname() + ",";
						break;
					}
					name += info.getDisplayName()  + ",";
				}
				// The sort key is computed from the name after the trailing comma is removed.
				String sort_key = ContactUtils.toPinyinWithIndex(name.substring(0, name.length() - 1));
			    groups.add(new MeetingGroupDomain(mid, cons,name.substring(0, name.length() - 1),sort_key));
			}else{
				String sort_key = ContactUtils.toPinyinWithIndex(name);
				groups.add(new MeetingGroupDomain(mid, cons,name.substring(0, name.length()),sort_key));
			}
		}
		return groups;
	}
	/**
	 * 删除会议
	 */
	public int deleteContact(String mid){
		// Deletes every contact row of the meeting, which removes the whole group from
		// getMeetingGroups.
		return database.delete(PocketDbHelper.callMeetingContactTable, "mid=?",new String[]{ mid});
	}
	

	/**
	 * 插入联系人
	 */
    public long insertContact(String mid,ContactInfo info) {
        // Adds one member row; info must be non-null, and name is not set here because
        // updateContactName writes it to all rows of the mid. sort_key and both T9 columns are
        // written only when the display name and its pinyin are non-empty, and both T9 values
        // derive from that pinyin.
        ContentValues values = new ContentValues();
        values.put("mid", mid);
        values.put("number", info.getPhoneNumber());
        values.put("contact_id", info.getContactId());
        values.put("raw_contact_id", info.getRawId());
        values.put("numbertype", info.getPhoneNumberType());
		if (!TextUtils.isEmpty(info.getDisplayName())) {
			String pinyin = ContactUtils.toPinyinWithIndex(info
					.getDisplayName());
			values.put("sort_key", pinyin);
			if (!TextUtils.isEmpty(pinyin)) {
				String eNameAll = ContactUtils
						.toT9Digits(pinyin);
				values.put("e_name_first", ContactUtils
						.toT9Initials(pinyin));
				values.put("e_name_all", eNameAll);
			}
		}

		if (!TextUtils.isEmpty(info.getStaffNo())) {
			values.put("staff_no", info.getStaffNo());
		}
        return database.insert(PocketDbHelper.callMeetingContactTable, null, values);
    }
	
	/**
	 * 更新会议名
	 */
    public long updateContactName(String mid,String name) {
        // Writes the name to every row of the meeting, which keeps all rows in step, since
        // getMeetingGroups reads the name from only the first row per mid. An empty name leaves
        // sort_key and the T9 columns as stored, and the group then falls back to member names.
        // Returns the updated row count.
        ContentValues values = new ContentValues();
        values.put("name", name);
		if (!TextUtils.isEmpty(name)) {
			String pinyin = ContactUtils.toPinyinWithIndex(name);
			values.put("sort_key", pinyin);
			if (!TextUtils.isEmpty(pinyin)) {
				String eNameAll = ContactUtils
						.toT9Digits(pinyin);
				values.put("e_name_first", ContactUtils
						.toT9Initials(pinyin));
				values.put("e_name_all", eNameAll);
			}
		}
        return database.update(PocketDbHelper.callMeetingContactTable, values,"mid = ?", new String[]{ mid });
    }

	
	/**
	 * 通过号码获取联系人
	 */
    public ContactInfo getContactByNumber(String number) {
    	// When the number appears in several meetings, the last row read wins; null when no row
    	// matches.
    	ContactInfo info = null;
    	Cursor cursor = database.query(PocketDbHelper.callMeetingContactTable, null,
				"number=?", new String[] { number }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String mid = cursor.getString(cursor.getColumnIndex("mid"));
				String number_s = cursor.getString(cursor.getColumnIndex("number"));
				int numberType = cursor.getInt(cursor.getColumnIndex("numbertype"));
				String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
				String rawContactId = cursor.getString(cursor.getColumnIndex("raw_contact_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String staffNo = cursor.getString(cursor.getColumnIndex("staff_no"));
				String eNameFirst = cursor.getString(cursor.getColumnIndex("e_name_first"));
				String eNameAll = cursor.getString(cursor.getColumnIndex("e_name_all"));
				String dName = ContactCallLogManager.contactNames.get(contactId);
				// 既无通讯录名称也无工号时以号码作为显示名
				if(TextUtils.isEmpty(dName) && TextUtils.isEmpty(staffNo)){
					dName = number_s;
				}
				info = new ContactInfo(contactId, rawContactId, dName, number, staffNo, numberType, eNameFirst, eNameAll);
			}
			cursor.close();
		}
    	return info;
    }
}
