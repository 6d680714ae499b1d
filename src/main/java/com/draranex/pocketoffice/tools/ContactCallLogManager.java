/*
 * Keeps an in-memory index of the device's phone contacts and call history in static fields, and
 * rebuilds it when the contacts or call log providers report a change. The constructor is reached
 * once through getInstance. It derives the local country code from the SIM, registers two content
 * observers and starts a background load of destination codes, settings, contacts and then call
 * logs. loadContacts keys contacts by normalized number and adds dial-digit search keys built from
 * pinyin. loadCallLogs groups call records per number, merges different spellings of the same
 * number, and buildLists splits the groups into sorted all, incoming, outgoing and missed lists.
 * Other code reads the static maps and lists directly, and each reload replaces them with new
 * objects.
 */
package com.draranex.pocketoffice.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.draranex.pocketoffice.config.AppSettings;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.dial.domain.AllCallLogListDomain;
import com.draranex.pocketoffice.dial.domain.CallLogInfo;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.dial.domain.InterCallInfoDomain;
import com.draranex.pocketoffice.domain.DestinationCodeDomain;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class ContactCallLogManager {
    /**
     * Contacts whose normalized number starts with countryCode, keyed by that normalized number;
     * null until the first loadContacts, and a contact with several numbers appears once per
     * number.
     */
    public static HashMap<String, ContactInfo> contacts;
    /**
     * Display name per contact ID; when a contact has several numbers, the last phone row read
     * sets it.
     */
    public static HashMap<String, String> contactNames;
    /**
     * Decoded photos keyed by contact ID, filled by loadContactPhotos.
     */
    public static HashMap<String, Bitmap> contactPhotos;
    /**
     * Contacts whose normalized number carries a different international prefix, keyed by that
     * normalized number.
     */
    public HashMap<String, InterCallInfoDomain> internationalContacts;
    private Map<String, List<DestinationCodeDomain>> destinationCodes;
    /**
     * Call log groups built by buildLists; every rebuild assigns new list objects, so a reference
     * held elsewhere keeps the older snapshot.
     */
    public static List<AllCallLogListDomain> allCallLogs;
    public static List<AllCallLogListDomain> incomeCallLogs;
    public static List<AllCallLogListDomain> outCallLogs;
    public static List<AllCallLogListDomain> missedCallLogs;
    /**
     * Outgoing groups taken only from DataManager, never from the system call log cursor.
     */
    public static List<AllCallLogListDomain> outCallLogsMerged;
    private Uri callLogUri = CallLog.Calls.CONTENT_URI;
    private final Context context;

    private static ContactCallLogManager instance;

    /**
     * Guard used by both content observers: a change that arrives while a reload is running is
     * dropped, not queued.
     */
    public static boolean updating = false;

    /**
     * Prefix added by normalizeNumber and used to tell local numbers from international ones; the
     * constructor may replace this default from the SIM.
     */
    public static String countryCode = "+86";
    private DataManager dataManager;

    /**
     * Creates a new group with the given classify flag (0 for a saved contact, 1 for an unknown
     * number in loadCallLogs) and files the first record into it.
     */
    private AllCallLogListDomain createCallLogDomain(int type, CallLogInfo callInfo,
                                                     int classify) {
        AllCallLogListDomain domain = new AllCallLogListDomain(type, classify, false);
        return addCallLog(type, callInfo, domain);
    }

    /**
     * Routes a record by call type: 1 goes to the incoming list, 2 to outgoing, and 3 as well as
     * any other value to missed.
     */
    private AllCallLogListDomain addCallLog(int type, CallLogInfo callInfo,
                                            AllCallLogListDomain domain) {
        switch (type) {
            case 1:// 来电
                domain.add_income_calllog_list(callInfo);
                break;
            case 2:// 呼出
                domain.add_out_calllog_list(callInfo);
                break;
            case 3:// 未接
                domain.add_miss_calllog_list(callInfo);
                break;
            default:
                domain.add_miss_calllog_list(callInfo);
        }
        return domain;
    }

    /**
     * Lazily creates the single instance; only the context passed on the first call is kept, and
     * creating it registers observers and starts loading.
     */
    public static ContactCallLogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactCallLogManager.class) {
                if (instance == null) {
                    instance = new ContactCallLogManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Before contacts are loaded, and for an unknown number, the number comes back exactly as
     * passed in, not normalized.
     */
    public static synchronized String getContactName(String phone) {
        // The lookup covers only the contacts map, so a number held in internationalContacts also
        // comes back unchanged.
        String normalized = normalizeNumber(phone);
        if (contacts != null && contacts.containsKey(normalized)) {
            return contacts.get(normalized).getDisplayName();
        }
        return phone;
    }

    /**
     * Appends each of the four lists of source onto dest and re-sorts dest; source itself is left
     * as it was and the caller drops it.
     */
    private void mergeDomain(AllCallLogListDomain source,
                             AllCallLogListDomain dest) {
        dest.getAll_calllog_list().addAll(source.getAll_calllog_list());
        dest.getMiss_calllog_list().addAll(source.getMiss_calllog_list());
        dest.getIncome_calllog_list().addAll(source.getIncome_calllog_list());
        dest.getOut_calllog_list().addAll(source.getOut_calllog_list());
        refreshDomain(dest);
    }

    /**
     * Sorts each list newest first and records the type of the newest call; the all list must hold
     * at least one record, which loadCallLogs ensures by storing only groups whose all list is
     * non-empty.
     */
    private void refreshDomain(AllCallLogListDomain destmaindomain) {
        this.sortByDate(destmaindomain.getAll_calllog_list());
        this.sortByDate(destmaindomain.getIncome_calllog_list());
        this.sortByDate(destmaindomain.getOut_calllog_list());
        this.sortByDate(destmaindomain.getMiss_calllog_list());
        destmaindomain.setFirst_type(((CallLogInfo) destmaindomain.getAll_calllog_list()
                .get(0)).getType());
    }

    /**
     * Exchange sort, newest first, comparing each date string parsed as a long, in O(n^2).
     * Example: dates 300, 100, 200 end as 300, 200, 100 after one swap when i is 1. A date that is
     * not a number stops the sort and leaves the order produced by the swaps made so far.
     */
    private void sortByDate(List<CallLogInfo> callloglist) {
        CallLogInfo tempcalllog;
        String date1, date2;
        try {
            for (int i = 0; i < callloglist.size(); i++) {
                for (int j = i + 1; j < callloglist.size(); j++) {
                    date1 = callloglist.get(i).getDate();
                    date2 = callloglist.get(j).getDate();
                    if (Long.parseLong(date2) > Long.parseLong(date1)) {
                        tempcalllog = callloglist.get(i);
                        callloglist.set(i, callloglist.get(j));
                        callloglist.set(j, tempcalllog);
                    }
                }
            }
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Same exchange sort over groups, comparing the first record of the list chosen by type: 0
     * all, 1 incoming, 2 outgoing, 3 missed. Each group's chosen list must be non-empty. Any other
     * type leaves both dates null, so parseLong throws NumberFormatException on the first
     * comparison and nothing is swapped.
     */
    public static void sortDomainsByDate(List<AllCallLogListDomain> callloglist, int type) {
        AllCallLogListDomain tempdomain;
        String date1 = null, date2 = null;
        try {
            for (int i = 0; i < callloglist.size(); i++) {
                for (int j = i + 1; j < callloglist.size(); j++) {
                    if (type == 0) {
                        date1 = ((CallLogInfo) callloglist.get(i).getAll_calllog_list().get(0))
                                .getDate();
                        date2 = ((CallLogInfo) callloglist.get(j).getAll_calllog_list().get(0))
                                .getDate();
                    } else if (type == 1) {
                        date1 = ((CallLogInfo) callloglist.get(i).getIncome_calllog_list()
                                .get(0)).getDate();
                        date2 = ((CallLogInfo) callloglist.get(j).getIncome_calllog_list()
                                .get(0)).getDate();
                    } else if (type == 2) {
                        date1 = ((CallLogInfo) callloglist.get(i).getOut_calllog_list().get(0))
                                .getDate();
                        date2 = ((CallLogInfo) callloglist.get(j).getOut_calllog_list().get(0))
                                .getDate();
                    } else if (type == 3) {
                        date1 = ((CallLogInfo) callloglist.get(i).getMiss_calllog_list().get(0))
                                .getDate();
                        date2 = ((CallLogInfo) callloglist.get(j).getMiss_calllog_list().get(0))
                                .getDate();
                    } else if (type == 3) {
                        date1 = ((CallLogInfo) callloglist.get(i).getSave_calllog_list().get(0))
                                .getDate();
                        date2 = ((CallLogInfo) callloglist.get(j).getSave_calllog_list().get(0))
                                .getDate();
                    }
                    // Swapping whenever the later group is newer moves the newest group to index
                    // i, which gives descending order.
                    if (Long.parseLong(date2) > Long.parseLong(date1)) {
                        tempdomain = callloglist.get(i);
                        callloglist.set(i, callloglist.get(j));
                        callloglist.set(j, tempdomain);
                    }
                }
            }
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Fills the static lists from three sources: the grouped system call log, DataManager's call
     * log map and DataManager's list. Only the first source is split into incoming and missed. The
     * other two add only to the all and outgoing lists, and they are the sole content of
     * outCallLogsMerged.
     */
    private void buildLists(Map<String, AllCallLogListDomain> callloglist) {
        allCallLogs = new ArrayList<>();
        incomeCallLogs = new ArrayList<>();
        outCallLogs = new ArrayList<>();
        missedCallLogs = new ArrayList<>();

        outCallLogsMerged = new ArrayList<>();

        for (String key : callloglist.keySet()) {
            AllCallLogListDomain domain = callloglist.get(key);
            allCallLogs.add(domain);
            if (domain.getIncome_calllog_list().size() > 0)
                incomeCallLogs.add(domain);
            if (domain.getOut_calllog_list().size() > 0) {
                outCallLogs.add(domain);
            }
            if (domain.getMiss_calllog_list().size() > 0)
                missedCallLogs.add(domain);
        }

        // No check against the grouped call log is made here, so one number can appear in more
        // than one group.
        Map<String, AllCallLogListDomain> unregMap = dataManager.getCallLogMap();

        for (String key : unregMap.keySet()) {
            AllCallLogListDomain domain = unregMap.get(key);
            allCallLogs.add(domain);
            if (domain.getOut_calllog_list().size() > 0) {
                outCallLogs.add(domain);
                outCallLogsMerged.add(domain);
            }
        }

        List<AllCallLogListDomain> sysDomains = dataManager.getAllCallLogs();
        for (AllCallLogListDomain domain : sysDomains) {
            allCallLogs.add(domain);
            if (domain.getOut_calllog_list().size() > 0) {
                outCallLogs.add(domain);
                outCallLogsMerged.add(domain);
            }
        }

        // Each filtered list is sorted by the sub-list that qualified its groups, so the first
        // record compared for incoming, outgoing and missed always exists.
        sortDomainsByDate(allCallLogs, 0);
        sortDomainsByDate(incomeCallLogs, 1);
        sortDomainsByDate(outCallLogs, 2);
        sortDomainsByDate(missedCallLogs, 3);
        sortDomainsByDate(outCallLogsMerged, 2);
    }

    /**
     * Built with a null Handler, so onChange runs on a binder thread and the reload happens off
     * the main thread.
     */
    private ContentObserver contactsObserver = new ContentObserver(null) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Skips this change if a reload is already running; the broadcast is sent only after
            // reloading, so receivers see the new maps and lists.
            if (!updating) {
                updating = true;
                // Contacts are reloaded first because call log groups take names and contact IDs
                // from the contacts map.
                loadContacts();
                loadCallLogs();
                updating = false;
                Intent intent = new Intent("com.draranex.pocketoffice.smartdail.updatedate");
                context.sendBroadcast(intent);
            }
        }
    };

    private ContentObserver callLogObserver = new ContentObserver(null) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!updating) {
                updating = true;
                // A call log change keeps the current contacts map and only regroups the calls.
                loadCallLogs();

                updating = false;
                Intent intent = new Intent("com.draranex.pocketoffice.smartdail.updatedate");
                context.sendBroadcast(intent);
            }
        }
    };

    private ContactCallLogManager(Context context) {
        this.context = context;
        this.dataManager = DataManager.getInstance(this.context);

        // When a registration is stored, DataManager is obtained again for that user ID and
        // replaces the instance obtained above.
        RegistrationInfo rInfo = RegistrationStore.loadRegistration(this.context);
        if (rInfo == null) {
            this.dataManager = DataManager.getInstance(this.context);
        } else {
            this.dataManager = DataManager.getInstance(this.context, rInfo.getUid());
        }

        // notifyForDescendants is false, so only notifications on these exact URIs trigger a
        // reload.
        context.getContentResolver().registerContentObserver(
                ContactsContract.RawContacts.CONTENT_URI, false,
                contactsObserver);
        context.getContentResolver()
                .registerContentObserver(callLogUri, false, callLogObserver);

        // Derive the default country code from the mobile country code of the SIM
        TelephonyManager telephonyManager = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The first three characters of the subscriber ID are compared with every network
            // code, and the loop does not stop early, so the last match wins. A null ID, a missing
            // permission or any other exception leaves countryCode unchanged.
            String imsi = telephonyManager.getSubscriberId();
            String networkCode = imsi.substring(0, 3);
            for (int i = 0; i < CountryCodes.networkCodes.length; i++) {
                if (CountryCodes.networkCodes[i].equals(networkCode)) {
                    countryCode = CountryCodes.countryCodes[i];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Loading runs on a new thread, so the static fields can still be null when getInstance
        // returns.
        loadInBackground();
    }

    /**
     * Maps letters to their phone keypad digit, keeps digits and drops every other character.
     * Example: "Li 3" gives 5, 4, then 3, so the result is "543". Null input throws.
     */
    public static String toDialDigits(String phone) {
        StringBuilder builder = new StringBuilder();
        char ch;
        String value = phone;
        value = value.toUpperCase();
        for (int i = 0; i < value.length(); i++) {
            ch = value.charAt(i);
            if (ch >= 'A' && ch <= 'C') {
                builder.append("2");
            } else if (ch >= 'D' && ch <= 'F') {
                builder.append("3");
            } else if (ch >= 'G' && ch <= 'I') {
                builder.append("4");
            } else if (ch >= 'J' && ch <= 'L') {
                builder.append("5");
            } else if (ch >= 'M' && ch <= 'O') {
                builder.append("6");
            } else if (ch >= 'P' && ch <= 'S') {
                builder.append("7");
            } else if (ch >= 'T' && ch <= 'V') {
                builder.append("8");
            } else if (ch >= 'W' && ch <= 'Z') {
                builder.append("9");
            } else if (ch >= '0' && ch <= '9') {
                builder.append(ch);
            } else {
                builder.append("");
            }
        }
        return builder.toString();
    }

    /**
     * Reads CONTACT_ID and DATA15 from every data row and decodes each non-null blob into a Bitmap
     * keyed by contact ID, so a later row for the same contact replaces an earlier one.
     * decodeStream returns null for bytes it cannot decode, and that null is stored. A
     * SecurityException yields an empty map.
     */
    public static synchronized HashMap<String, Bitmap> loadContactPhotos(
            Context context) {
        HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA15}, null,
                    null, null);
        } catch (SecurityException ex) {

        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                byte[] pic = cursor.getBlob(cursor.getColumnIndex(ContactsContract.Data.DATA15));

                if (pic != null) {
                    ByteArrayInputStream ins = new ByteArrayInputStream(pic);
                    Bitmap bm = BitmapFactory.decodeStream(ins);

                    images.put(id, bm);
                }
            }

            cursor.close();
        }
        return images;
    }

    /**
     * Removes dashes and spaces, turns a leading 00 into +, then prefixes countryCode to anything
     * still without +; a number shorter than two characters skips both steps. Examples with +86:
     * "123-4567" gives "+861234567", "0044 20" gives "+4420", and "5" stays "5".
     */
    public static String normalizeNumber(String phone) {
        if (phone == null || phone.length() == 0)
            return "";
        phone = phone.replaceAll("-", "").replaceAll(" ", "");
        if (phone != null && phone.length() >= 2) {
            if (phone.startsWith("00"))
                phone = phone.replaceFirst("00", "+");
            if (!phone.startsWith("+"))
                phone = countryCode + phone;
        }
        return phone;
    }

    /**
     * Removes only one leading +; null input throws.
     */
    public static String removePlusPrefix(String phone) {
        if (phone.startsWith("+"))
            phone = phone.substring(1);
        return phone;
    }

    /**
     * Removes the same separators as normalizeNumber but adds no prefix; null or empty input gives
     * an empty string.
     */
    public static String stripSeparators(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() == 0)
            return "";
        phoneNumber = phoneNumber.replaceAll("-", "").replaceAll(" ", "");
        return phoneNumber;
    }

    /**
     * Makes two lookups: normalized number to contact, then that contact's ID to its photo;
     * returns null if either map is unloaded or has no entry.
     */
    public static synchronized Bitmap getContactPhoto(String phoneNumber) {
        phoneNumber = normalizeNumber(phoneNumber);
        if (contacts != null) {
            ContactInfo info = contacts.get(phoneNumber);
            if (info != null && contactPhotos != null)
                return contactPhotos.get(info.getContactId());
        }
        return null;
    }

    /**
     * Returns a new list built from the contacts map only, so internationalContacts are left out;
     * contacts must already be loaded, since a null map throws.
     */
    public static List<ContactInfo> getSortedContacts() {
        List<ContactInfo> ret = new ArrayList<ContactInfo>(contacts.size());
        ret.addAll(contacts.values());
        Collections.sort(ret, new Comparator<ContactInfo>() {

            @Override
            public int compare(ContactInfo o1, ContactInfo o2) {
                // An entry whose first string is "#" sorts before any entry whose first string is
                // not; two such entries, or two without it, fall through to the mark comparison.
                if ((o1.getFirstString().equals("#") && !o2.getFirstString()
                        .equals("#"))) {
                    return -1;
                } else if (o2.getFirstString().equals("#")
                        && !o1.getFirstString().equals("#")) {
                    return 1;
                } else {
                    return o1.getAllStringMark().compareTo(o2.getAllStringMark());
                }
            }
        });
        return ret;
    }

    /**
     * Builds an uppercase, toneless pinyin spelling. Each character above 128 becomes its first
     * pinyin reading followed by ", " and set off by a space, while other characters are copied.
     * Example: "Li张三" gives "LI ZHANG, SAN," after the final upper-casing and trim.
     */
    public static String toPinyin(String source) {
        source = source.trim();
        String result = "";
        char[] chars = source.toCharArray();
        String[] arr = null;
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 128) {
                try {
                    // For a character with no reading the library returns null, so arr[0] throws
                    // and that character is left out.
                    arr = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                    String str = arr[0];
                    if (result.endsWith(" "))
                        result += str + ", ";
                    else
                        result += " " + str + ", ";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                result += chars[i];
        }
        return result.toUpperCase().trim();

    }

    /**
     * Assigns new contacts, internationalContacts and contactNames maps before querying, so
     * readers can see empty maps while the load runs, and the maps stay empty if the query fails.
     */
    private synchronized void loadContacts() {
		/*
		 * Find all phones
		 */
        contacts = new HashMap<String, ContactInfo>();
        internationalContacts = new HashMap<>();
        contactNames = new HashMap<String, String>();
        // Rows are read by column index, so this order matters: index 0 is the raw contact ID
        // through index 4, the number.
        String[] projection = new String[]{"raw_contact_id",
                "contact_id", "display_name",
                "sort_key", "data1"};
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, null);
        } catch (SecurityException ex) {

        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactInfo info = new ContactInfo();
                info.setRawId(cursor.getString(0));
                info.setContactId(cursor.getString(1));
                // A contact saved without a name is shown by its number, as the system contacts app does.
                info.setDisplayName(TextUtils.isEmpty(cursor.getString(2)) ? cursor.getString(4) : cursor.getString(2));

                info.setPhoneNumber(cursor.getString(4));

                String sysContact = null;
                try {
                    sysContact = toPinyin(info.getDisplayName());
                } catch (Exception ex) {

                }

                // Turns the pinyin into search keys. Example: "张三" gives "ZHANG, SAN,", which
                // becomes "ZHANG,,SAN,". The parts ZHANG and SAN give initials "ZS" and lengths
                // [5, 3], so the full key is "94264726", the initials key is "97" and the letter
                // string is "ZHANGSAN".
                if (!TextUtils.isEmpty(sysContact)) {
                    sysContact = sysContact.replaceAll("   ", "");
                    sysContact = sysContact.replaceAll("[^A-Za-z0-9]", ",");
                    String[] tmp = sysContact.split(",+");
                    int[] cns = new int[tmp.length];
                    StringBuilder b3 = new StringBuilder();
                    for (int i = 0; i < tmp.length; i++) {
                        // A name that starts with a non-alphanumeric character leaves an empty
                        // first part; that part is skipped and its length stays 0.
                        if (tmp[i].length() < 1)
                            continue;
                        b3.append(tmp[i].substring(0, 1));
                        cns[i] = tmp[i].length();
                    }
                    info.setSysContact(toDialDigits(sysContact), toDialDigits(b3.toString()), cns, sysContact.replaceAll(",", "").toUpperCase());
                    info.setHighlight_displayname((info.getDisplayName()).replaceAll("[^\\u4E00-\\u9FBFa-zA-Z0-9]", ""));
                }

                // normalizeNumber gives every number without + or 00 the local prefix, so mostly
                // numbers written with another international prefix go to internationalContacts. A
                // later row with the same normalized number replaces the earlier one.
                if (normalizeNumber(info.getPhoneNumber()).startsWith(countryCode)) {
                    contacts.put(normalizeNumber(info.getPhoneNumber()),
                            info);
                } else {
                    internationalContacts.put(normalizeNumber(info.getPhoneNumber()), new InterCallInfoDomain(info));
                }

                contactNames.put(info.getContactId(),
                        info.getDisplayName());
            }
            cursor.close();
            // Photos are reloaded only after a successful query.
            contactPhotos = loadContactPhotos(context);
        }
    }

    /**
     * Copies stored values into AppSettings.Defaults and uses defaults when a value is absent: 0
     * for lastSyncTime; 1 for sortMode, pageSize and loginCount; "default" and "" for the two
     * values from the default preferences; and false for firstRun.
     */
    private void loadSettings() {
        SharedPreferences preference = context.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        AppSettings.Defaults.lastSyncTime = preference.getLong("upload_time",
                0);

        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        // maxImageHeight is 70 only in normal ringer mode; silent and vibrate both give 0.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            AppSettings.Defaults.maxImageHeight = 70;
        } else {
            AppSettings.Defaults.maxImageHeight = 0;
        }

        AppSettings.Defaults.sortMode = preference
                .getInt("sys_msg_sound", 1);
        AppSettings.Defaults.pageSize = preference.getInt(
                "sys_msg_vibrator", 1);

        // The ringtone is saved in the default preferences (NotificationHelper.saveRingtone).
        SharedPreferences ringtone = PreferenceManager.getDefaultSharedPreferences(context);
        AppSettings.Defaults.lastCityCode = ringtone
                .getString("sys_msg_ringtone_name", "default");
        AppSettings.Defaults.lastUserId = ringtone
                .getString("sys_msg_ringtone_path", "");

        AppSettings.Defaults.loginCount = preference.getInt(
                "user_frist_login", 1);
        // Both flags are set to true on every load, whatever is stored.
        AppSettings.Defaults.enableVibrate = true;
        AppSettings.Defaults.enableSound = true;

        AppSettings.Defaults.firstRun = preference.getBoolean("check_function_introduction", false);
    }

    /**
     * Null until the background load has fetched the codes.
     */
    public Map<String, List<DestinationCodeDomain>> getDestinationCodes() {
        return destinationCodes;
    }

    public HashMap<String, InterCallInfoDomain> getInternationalContacts() {
        return internationalContacts;
    }

    /**
     * Each call starts a new thread that runs the full load in this order. loadContacts and
     * loadCallLogs lock this instance, so overlapping runs of those two steps wait for each other.
     */
    public void loadInBackground() {
        new Thread() {
            @Override
            public void run() {
                dataManager.clearServerRecords();
                destinationCodes = dataManager.getDestinationCodes();

				/*
                 * Load settings
				 */
                loadSettings();

                /*
                 * Find all phones
				 */
                loadContacts();

                /*
                 * Query all call logs
				 */
                loadCallLogs();
            }
        }.start();
    }

    /**
     * Regroups calls on a new thread but, unlike the observers, sends no update broadcast.
     */
    public void refreshCallLogsAsync() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                loadCallLogs();
            }
        });
        t.start();
    }

    /**
     * Groups system call log rows by the number string as stored, keeping only numbers whose
     * normalized form starts with countryCode. DEFAULT_SORT_ORDER returns rows newest first, so
     * each group's lists are filled in descending date order.
     */
    public synchronized void loadCallLogs() {
        if (contacts == null)
            loadContacts();
        Map<String, AllCallLogListDomain> callloglist = new HashMap<>();

        String[] calllogprojection = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls._ID};
        Cursor calllogcursor = null;

        try {
            calllogcursor = context
                    .getContentResolver()
                    .query(callLogUri, calllogprojection, null, null,
                            CallLog.Calls.DEFAULT_SORT_ORDER);
        } catch (SecurityException ex) {

        }

        if (calllogcursor != null) {
            if (calllogcursor.moveToFirst()) {
                do {
                    String number = calllogcursor.getString(0);
                    String normNumber = normalizeNumber(number);
                    String date = calllogcursor.getString(1);
                    int type = calllogcursor.getInt(2);
                    int duration = calllogcursor.getInt(3);
                    int id = calllogcursor.getInt(4);

                    // Rows for numbers outside the local country code form no group here.
                    if (normNumber.startsWith(ContactCallLogManager.countryCode)) {
                        CallLogInfo callinfo = new CallLogInfo(date, duration,
                                type, id);

                        if (contacts.containsKey(normNumber) ) {
                            String name = contacts.get(normNumber)
                                    .getDisplayName();
                            String contactId = contacts.get(normNumber)
                                    .getContactId();
                            ContactInfo tempcontact = contacts.get(normNumber);

                            AllCallLogListDomain alldomain;

                            // The contact's last_time becomes the larger of its stored value and
                            // this call's date; for example, a stored 500 and a date of 300 keep
                            // 500. Only the local date changes, because callinfo already holds the
                            // call's own date. The value stays on the ContactInfo across call log
                            // reloads until contacts are reloaded.
                            if (!TextUtils.isEmpty(tempcontact.getLast_time())) {
                                String max_time = tempcontact.getLast_time();
                                if (Long.parseLong(max_time) > Long
                                        .parseLong(date)) {
                                    date = max_time;
                                }
                                tempcontact.setLast_time("" + date);
                            } else {
                                tempcontact.setLast_time(date);
                            }

                            // Groups are keyed by the raw number, so "138 0000" and "+861380000"
                            // form separate groups until the merge below.
                            if (callloglist.containsKey(number)) {
                                alldomain = callloglist.get(number);
                                addCallLog(type, callinfo, alldomain);
                            } else {
                                // A saved contact's group is named by its display name and carries
                                // its contact ID; an unknown number's group uses the number as its
                                // name.
                                alldomain = createCallLogDomain(type, callinfo, 0);
                                alldomain.setParameters(name, number, contactId, null);
                            }
                            // Only groups with a non-empty all list are stored, which lets
                            // refreshDomain later read the first record.
                            if (alldomain.getAll_calllog_list().size() > 0) {
                                callloglist.put(number, alldomain);
                            }
                        } else {
                            AllCallLogListDomain alldomain;
                            if (callloglist.containsKey(number)) {
                                alldomain = callloglist.get(number);
                                addCallLog(type, callinfo, alldomain);
                            } else {
                                alldomain = createCallLogDomain(type, callinfo, 1);
                                alldomain.setParameters(number, number, null, null);
                            }
                            if (alldomain.getAll_calllog_list().size() > 0) {
                                callloglist.put(number, alldomain);
                            }
                        }
                    }
                } while (calllogcursor.moveToNext());
            }
            calllogcursor.close();

            // Merge entries stored under a raw number into the entry of its normalized form
            Iterator<String> keys = callloglist.keySet().iterator();
            while (keys.hasNext()) {
                String tmp = keys.next();
                String tmpNormal = normalizeNumber(tmp);
                // A raw key is merged only when its normalized form is also a key, otherwise it
                // stays under its raw spelling; for example, "138 0000" merges into "+861380000".
                // Removal goes through the iterator so the loop does not hit
                // ConcurrentModificationException.
                if (!tmp.equals(tmpNormal)) {
                    if (callloglist.containsKey(tmpNormal)) {
                        AllCallLogListDomain destmaindomain = callloglist
                                .get(tmpNormal);
                        mergeDomain(callloglist.get(tmp), destmaindomain);
                        keys.remove();
                    }
                }
            }

            // The static lists are rebuilt only when the query returned a cursor; a
            // SecurityException leaves the previous lists in place.
            buildLists(callloglist);
        }
    }
}
