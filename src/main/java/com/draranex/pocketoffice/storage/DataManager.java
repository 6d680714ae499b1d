/*
 * Gives the rest of the app one entry point to three storage objects: CoreDataManager for account
 * data, DataRepository for server and area-code data, and CallLogDao for call history. These
 * objects sit in static fields set by the constructors, and switchAccount replaces only the
 * CoreDataManager one, so every caller sees the account last switched to. Nearly every method
 * checks its storage object for null, makes one call on it and catches any exception, printing the
 * stack trace. The method then returns a default such as 0, -1, "0", null or an empty collection,
 * so callers see failure only as that default.
 */
package com.draranex.pocketoffice.storage;

import android.content.Context;

import com.draranex.pocketoffice.db.PocketDbHelper;
import com.draranex.pocketoffice.dial.domain.AllCallLogListDomain;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.dial.domain.InterCallInfoDomain;
import com.draranex.pocketoffice.dial.domain.MeetingGroupDomain;
import com.draranex.pocketoffice.domain.DestinationCodeDomain;
import com.draranex.pocketoffice.domain.ServerInfo;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.domain.http.MsgChargeSuccessOrFailDetailDomain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager {
	private static DataManager instance = null;

	/**
	 * Static, so each constructor and switchAccount reassign these fields, and all callers share
	 * them.
	 */
	private static CoreDataManager userDao = null;
	private static DataRepository serverDao = null;
	private static CallLogDao callLogDao = null;

	private Context context = null;

	/**
	 * Set only by the two-argument constructor. It stays null for an instance built by
	 * getInstance(Context), and switchAccount does not update it.
	 */
	private String accountName = null;

	public static synchronized DataManager getInstance(Context cxt) {
		if (instance == null) {
			instance = new DataManager(cxt);
		}
		return instance;
	}

	/**
	 * Builds the instance on first use. On every call, including the first, switchAccount then
	 * rebinds userDao to the given account.
	 */
	public static synchronized DataManager getInstance(Context cxt, String account) {
		if (instance == null) {
			instance = new DataManager(cxt, account);
		}
		instance.switchAccount(cxt, account);
		return instance;
	}

	/**
	 * accountName is still null here, so CoreDataManager is requested with a null account until
	 * switchAccount runs.
	 */
	private DataManager(Context cxt) {
		context = cxt.getApplicationContext();
		userDao = CoreDataManager.getInstance(cxt, accountName);
		serverDao = DataRepository.getInstance(cxt);
		callLogDao = CallLogDao.getInstance(cxt);
	}

	/**
	 * Unlike the one-argument constructor, this passes the application context to CoreDataManager
	 * and records the account.
	 */
	private DataManager(Context cxt, String account) {
		context = cxt.getApplicationContext();
		userDao = CoreDataManager.getInstance(context, account);
		serverDao = DataRepository.getInstance(cxt);
		callLogDao = CallLogDao.getInstance(cxt);
		accountName = account;
	}

	/**
	 * Any exception from loadServerList is printed and swallowed, so callers can't tell whether
	 * the reload happened.
	 */
	public void resetServerState() {
		try {
			serverDao.loadServerList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns userDao.getWebCacheTime for cacheId, or 0 when userDao is null or the call throws.
	 */
	public long getCountById(int cacheId) {
		long id = 0L;
		try {
			if (userDao != null) {
				id = userDao.getWebCacheTime(cacheId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns the id from userDao.insertUser, or -1 when userDao is null or the call throws.
	 */
	public long saveUser(User u) {
		long id = -1L;
		try {
			if (userDao != null) {
				id = userDao.insertUser(u);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * The default here is 0, unlike saveUser's -1, so a zero result can mean userDao was missing
	 * or the insert threw.
	 */
	public long saveContact(String num, ContactInfo contactInfo) {
		long id = 0L;
		try {
			if (userDao != null) {
				id = userDao.insertContact(num, contactInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public long saveChargeDetails(List<MsgChargeSuccessOrFailDetailDomain> msgList) {
		long id = 0L;
		try {
			if (userDao != null) {
				id = userDao.insertMessages(msgList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns a boxed Long from serverDao.saveLogin, or 0 when serverDao is null or the call
	 * throws.
	 */
	public Long saveServerRecord(String type, String binding, String region) {
		Long id = 0L;
		try {
			if (serverDao != null) {
				id = serverDao.saveLogin(type, binding, region);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns the values view of the map from queryInterCallsBySid. That is one entry per
	 * normalized number, in HashMap order rather than by date. The result is null when callLogDao
	 * is null or the query throws.
	 */
	public Collection<InterCallInfoDomain> getInterCallInfos(String sid) {
		Collection<InterCallInfoDomain> collection = null;
		try {
			if (callLogDao != null) {
				Map<String, InterCallInfoDomain> map = callLogDao
						.queryInterCallsBySid(sid);
				collection = map.values();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collection;
	}

	public void clearServerCache() {
		try {
			serverDao.clearServerList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveServerInfo(ServerInfo serverInfo) {
		try {
			serverDao.saveServerInfo(serverInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateUserStatus(String phone, int status) {
		try {
			if (userDao != null) {
				userDao.updateUnread(phone, status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the duration column of the call_cheap_calllog rows with this sid through CallLogDao.
	 * The row count it returns is dropped.
	 */
	public void updateCallDuration(String sid, String duration) { // 更新通话记录时长
		try {
			if (callLogDao != null) {
				callLogDao.updateDuration(sid, duration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forwards every argument unchanged to CallLogDao.insertCallLog and drops the returned row id,
	 * so a failed insert is not reported.
	 */
	public void insertCallLog(String sid, String num, String staffNo, String contact_id, String raw_id, String date,
		int duration, int merbernumber, int numbertype) {
		try {
			if (callLogDao != null) {
				callLogDao
						.insertCallLog(sid, num, staffNo, contact_id, raw_id, date, duration, merbernumber, numbertype);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateUser(int cache_id, long time, String userId) {
		try {
			if (userDao != null) {
				userDao.saveWebCache(cache_id, time, userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the result of userDao.updateUser for user, or -1 when userDao is null or the call
	 * throws.
	 */
	public int getUserState(User user) {
		int count = -1;
		try {
			if (userDao != null) {
				count = userDao.updateUser(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;

	}

	/**
	 * Passes the mid-and-number selection to userDao.deleteRows on
	 * PocketDbHelper.callMeetingContactTable and returns its result, or -1 when that can't run.
	 */
	public int countByMidAndNumber(String mid, String number) {
		int count = -1;
		try {
			if (userDao != null) {
				count = userDao.deleteRows(PocketDbHelper.callMeetingContactTable,
						"mid = ? and number = ?", new String[] { mid, number }
				);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;

	}

	/**
	 * Returns an empty string, not null, when userDao is null or getWebCacheString throws.
	 */
	public String getUserNameById(int cacheId) {
		String string = "";
		try {
			if (userDao == null) {
				return string;
			}
			string = userDao.getWebCacheString(cacheId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Unlike getInterCallInfos, this returns the map itself, so callers can look entries up by
	 * normalized number.
	 */
	public Map<String, InterCallInfoDomain> getInterCallMap(String sid) {
		Map<String, InterCallInfoDomain> map = null;
		try {
			if (callLogDao != null) {
				map = callLogDao.queryInterCallsBySid(sid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Ignores the context argument and uses the stored application context. Only userDao changes;
	 * accountName keeps its old value.
	 */
	public void switchAccount(Context context, String account) {
		userDao = CoreDataManager.getInstance(this.context, account);
	}

	/**
	 * Sends sid and callDuration to userDao.updateContactName, not to CallLogDao. The
	 * call_cheap_calllog duration is written by updateCallDuration.
	 */
	public long updateDuration(String sid, String callDuration) {
		long id = 0L;
		try {
			if (userDao != null) {
				id = userDao.updateContactName(sid, callDuration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	public User getUserByPhone(String phone) {
		User user = null;
		try {
			if (userDao != null) {
				user = userDao.getUser(phone);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	public Map<String, List<DestinationCodeDomain>> getDestinationCodes() {
		Map<String, List<DestinationCodeDomain>> codeGrouped = null;
		try {
			if (serverDao != null) {
				codeGrouped = serverDao.getDestinationCodesByGroup();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return codeGrouped;
	}

	/**
	 * Returns serverDao.getLogin(type), or the string "0" when serverDao is null or the call
	 * throws. getServerRegion uses the same default.
	 */
	public String getServerCity(String type) {
		String city = "0";
		try {
			if (serverDao != null) {
				city = serverDao.getLogin(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return city;
	}

	/**
	 * Returns only the merged meeting entries from queryMeetingCallLogs; two-party calls come from
	 * getCallLogMap. An exception leaves the empty list.
	 */
	public List<AllCallLogListDomain> getAllCallLogs() {
		List<AllCallLogListDomain> callLogListDomains = new ArrayList<>();
		try {
			if (callLogDao != null) {
				callLogListDomains = callLogDao.queryMeetingCallLogs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return callLogListDomains;
	}

	public String getServerRegion(String type) {
		String region = "0";
		try {
			if (serverDao != null) {
				region = serverDao.getBinding(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return region;
	}

	/**
	 * Two-party call history keyed by normalized number, or an empty map when callLogDao is null
	 * or the query throws.
	 */
	public Map<String, AllCallLogListDomain> getCallLogMap() {
		Map<String, AllCallLogListDomain> map = new HashMap<>();
		try {
			if (callLogDao != null) {
				map = callLogDao.queryAllCallLogs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public int getUserCount() {
		int userCount = 0;
		try {
			if (userDao != null) {
				userCount = userDao.getUnreadCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userCount;
	}

	public List<MsgChargeSuccessOrFailDetailDomain> getChargeDetails(String type) {
		List<MsgChargeSuccessOrFailDetailDomain> msgChargeSuccessOrFailDetailDomains = null;
		try {
			if (userDao != null) {
				msgChargeSuccessOrFailDetailDomains = userDao.getMessagesByType(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgChargeSuccessOrFailDetailDomains;
	}

	public int getContactCount(String type) {
		int contactCount = 0;
		try {
			if (userDao != null) {
				contactCount = userDao.getUnreadCountByType(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactCount;
	}

	public List<MeetingGroupDomain> getMeetingGroups() {
		List<MeetingGroupDomain> list = new ArrayList<>();
		try {
			if (userDao != null) {
				list = userDao.getMeetingGroups();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public ContactInfo getContactByNumber(String number) {
		ContactInfo contactInfo = null;
		try {
			if (userDao != null) {
				contactInfo = userDao.getContactByNumber(number);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactInfo;
	}

	/**
	 * Synchronized on this instance, as clearServerRecords is, so the two serverDao imports
	 * started through this manager never overlap.
	 */
	public synchronized void commitServerRecords() {
		try {
			if (serverDao != null) {
				serverDao.importCities();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the count from userDao.deleteContact(type), or 0 when userDao is null or the call
	 * throws.
	 */
	public int getRecordCount(String type) {
		int count = 0;
		try {
			if (userDao != null) {
				count = userDao.deleteContact(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Runs serverDao.importDestinationCodes under the same instance lock as commitServerRecords.
	 */
	public synchronized void clearServerRecords() {
		try {
			if (serverDao != null) {
				serverDao.importDestinationCodes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes sid to userDao.deleteMessageById and reports nothing back.
	 */
	public void deleteUser(String sid) {
		try {
			if (userDao != null) {
				userDao.deleteMessageById(sid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts from a fixed default name, which is returned when serverDao is null or getCityName
	 * throws. Otherwise the method returns what getCityName gives.
	 */
	public String getAreaName(String areaCode) {
		String areaName = "未知地区";
		try {
			if (serverDao == null) {
				return areaName;
			}
			areaName = serverDao.getCityName(areaCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return areaName;
	}
}
