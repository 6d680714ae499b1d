/*
 * Models one contact for the dialer. It extends StructBaseDomain, and every constructor passes "3"
 * to the parent. Every path that sets the phone number, in the constructors, setPhoneNumber,
 * setEimContact and setEimStaff, also derives fixPhoneNumber from the same raw input. That input
 * goes through ContactCallLogManager.stripSeparators and normalizeNumber, and no setter changes
 * fixPhoneNumber alone. setEimContact and setEimStaff fill the name, spelling and highlight fields
 * in bulk. setSysContact also derives firstString, an index letter or "#", from the first
 * character of allStringMark. Highlight data lives in hlInfo and in two public spannable fields
 * that callers handle directly.
 */
package com.draranex.pocketoffice.dial.domain;

import android.text.SpannableStringBuilder;

import com.draranex.pocketoffice.tools.ContactCallLogManager;

import java.util.Arrays;

/**
 * 单个联系人的信息
 */
public class ContactInfo extends StructBaseDomain {
    // 显示名称
    private String displayName = "";

    // 是否为小秘联系人
    private boolean isMLContact = false;

    /**
     * 联系人ID
     */
    private String contactId;

    /**
     * 联系人原始ID
     */
    private String rawId;

    /** 原始手机号码 */
    private String phoneNumber;

    /** 处理过的手机号码 */
    private String fixPhoneNumber;

    // 名称拼音缩写
    private String sortKey;

    /**
     * Set by the long constructors, setStaffNo, setEimContact and setEimStaff.
     */
    private String staffNo;
    private int phoneNumberType;

    private String gender;

    // 联系人英文名
    private String e_name_all;

    private String e_name_first;

    private String last_time;

    private String firstString;

    private int[] single_name_length;
    
    /**
     * departmentId, post and _update are written only by setEimStaff and read only by toString.
     */
    private String departmentId;
    
    private String post;
    
    private String _update;
    
    private String jid;
    
    private int status;

    private String officeNumber;
    
    private String allStringMark;
    
    /***
     * 存储文字高亮的数据信息
     */
    private HighlightInfo hlInfo;
    
    /**
     * diaplayNameSpannableString and ContactPhoneSpanString are public and touched by no method
     * here, so callers read and write them directly; toString skips both.
     */
    public SpannableStringBuilder diaplayNameSpannableString;
    private String highlight_displayname;
    public MySpannableStringBuilder ContactPhoneSpanString;

    public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	/**
	 * displayName keeps its "" default, and the phone fields stay null.
	 */
	public ContactInfo() {
    	super("3");
    }

    public ContactInfo(String displayName){
    	super("3");
        this.displayName = displayName;
    }
    
    /**
     * stripSeparators and normalizeNumber both get the raw argument, so fixPhoneNumber is not
     * derived from the stripped value.
     */
    public ContactInfo(String contactId,String rawId, String displayName, String phoneNumber,String staffNo,int phoneNumberType) {
    	super("3");
    	this.contactId = contactId;
    	this.rawId = rawId;
        this.displayName = displayName;
        this.phoneNumber = ContactCallLogManager.stripSeparators(phoneNumber);
        this.staffNo = staffNo;
        this.phoneNumberType = phoneNumberType;
        this.fixPhoneNumber = ContactCallLogManager.normalizeNumber(phoneNumber);
    }
    
    public ContactInfo(String contactId, String rawId, String displayName, String phoneNumber,String staffNo,int phoneNumberType,String officeNumber){
    	super("3");
    	this.contactId = contactId;
    	this.rawId = rawId;
        this.displayName = displayName;
        this.phoneNumber = ContactCallLogManager.stripSeparators(phoneNumber);
        this.staffNo = staffNo;
        this.phoneNumberType = phoneNumberType;
        this.fixPhoneNumber = ContactCallLogManager.normalizeNumber(phoneNumber);
        this.officeNumber = officeNumber;
    }
    
    /**
     * sysFisrt goes to e_name_first and sysAll to e_name_all.
     */
    public ContactInfo(String contactId,String rawId, String displayName, String phoneNumber,String staffNo,int phoneNumberType,String sysFisrt,String sysAll){
    	super("3");
    	this.contactId = contactId;
    	this.rawId = rawId;
        this.displayName = displayName;
        this.phoneNumber = ContactCallLogManager.stripSeparators(phoneNumber);
        this.staffNo = staffNo;
        this.phoneNumberType = phoneNumberType;
        this.fixPhoneNumber = ContactCallLogManager.normalizeNumber(phoneNumber);
        this.e_name_all = sysAll;
        this.e_name_first = sysFisrt;
    }
    
    public String getAllStringMark() {
		return allStringMark;
	}

	public void setAllStringMark(String allStringMark) {
		this.allStringMark = allStringMark;
	}

	/**
	 * getContactFlag and setContactFlag read and write the same field as isMLContact and
	 * setMLContact.
	 */
	public boolean getContactFlag() {
		return isMLContact;
	}

	public void setContactFlag(boolean isMLContacet) {
		this.isMLContact = isMLContacet;
	}

	public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getE_name_all() {
        return e_name_all;
    }

    public void setE_name_all(String e_name_all) {
        this.e_name_all = e_name_all;
    }

    public String getE_name_first() {
        return e_name_first;
    }

    public void setE_name_first(String e_name_first) {
        this.e_name_first = e_name_first;
    }

    /**
     * Filled either by setFirstString or by setSysContact; setEimContact and setEimStaff leave it
     * as it was.
     */
    public String getFirstString() {
        return firstString;
    }

    public void setFirstString(String firstString) {
        this.firstString = firstString;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHighlight_displayname() {
        return highlight_displayname;
    }

    public void setHighlight_displayname(String highlight_displayname) {
        this.highlight_displayname = highlight_displayname;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getOfficeNumber() {
        return officeNumber;
    }

    public void setOfficeNumber(String officeNumber) {
        this.officeNumber = officeNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPhoneNumberType() {
        return phoneNumberType;
    }

    public void setPhoneNumberType(int phoneNumberType) {
        this.phoneNumberType = phoneNumberType;
    }

    public String getRawId() {

        return rawId;
    }

    public void setRawId(String rawId) {
        this.rawId = rawId;
    }

    public int[] getSingle_name_length() {
        return single_name_length;
    }

    public void setSingle_name_length(int[] single_name_length) {
        this.single_name_length = single_name_length;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public boolean isMLContact() {
        return isMLContact;
    }

    public void setMLContact(boolean isMLContact) {
        this.isMLContact = isMLContact;
    }

    /**
     * Updates both number fields together so they never disagree.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = ContactCallLogManager.stripSeparators(phoneNumber);
        this.fixPhoneNumber = ContactCallLogManager.normalizeNumber(phoneNumber);
    }

    public void setSortKey(String sortKey) {
        // Null is stored as "a", so getSortKey returns null only before the first setSortKey call.
        if (sortKey == null) {
            this.sortKey = "a";
        } else {
            this.sortKey = sortKey;
        }
    }

    /**
     * 设置通讯录联系人信息
     * 
     * */
    public void setEimContact(String display_name, String tel_mobile,String e_name_all, String e_name_first,
            int[] single_name_length, String allStringMark,String staffNo,String gender,String highlight_displayname,int phone_number_type) {
        // Overwrites the name, number, spelling, staff and highlight fields. contactId, rawId,
        // officeNumber and firstString are left as they were.
        this.displayName = display_name;
        this.phoneNumber = ContactCallLogManager.stripSeparators(tel_mobile);
        this.fixPhoneNumber = ContactCallLogManager.normalizeNumber(tel_mobile);
        this.e_name_all = e_name_all;
        this.e_name_first = e_name_first;
        this.single_name_length = single_name_length;
        this.allStringMark = allStringMark;
        this.staffNo = staffNo;
        this.gender = gender;
        this.highlight_displayname = highlight_displayname;
        this.phoneNumberType = phone_number_type;
    }
    
    /**
     * 设置员工信息
     * 
     * 
     * */
    public void setEimStaff(String display_name, String tel_mobile,String e_name_all, String e_name_first,
            int[] single_name_length, String allStringMark,String staffNo,String gender,String highlight_displayname,int phone_number_type,
            String post,String jid,String departmentId,String _update) {
        // Same assignments as setEimContact, plus post, jid, departmentId and _update.
        this.displayName = display_name;
        this.phoneNumber = ContactCallLogManager.stripSeparators(tel_mobile);
        this.fixPhoneNumber = ContactCallLogManager.normalizeNumber(tel_mobile);
        this.e_name_all = e_name_all;
        this.e_name_first = e_name_first;
        this.single_name_length = single_name_length;
        this.allStringMark = allStringMark;
        this.staffNo = staffNo;
        this.gender = gender;
        this.highlight_displayname = highlight_displayname;
        this.phoneNumberType = phone_number_type;
        
        this.post = post;
        this.jid = jid;
        this.departmentId = departmentId;
        this._update = _update;
    }

    /**
     * 设置通讯录上其他的联系人信息
     * 
     * */
    public void setSysContact(String e_name_all, String e_name_first,int[] single_name_length, String allStringMark) {
        this.e_name_all = e_name_all;
        this.e_name_first = e_name_first;
        this.single_name_length = single_name_length;
        this.allStringMark = allStringMark;
        // An empty allStringMark keeps '0', which is not a letter and so maps to "#". A null
        // allStringMark throws NullPointerException on length().
        char tmp = '0';
        if (allStringMark.length() > 0) {
            tmp = allStringMark.charAt(0);
        }
        // 非英文字母归入#
        if ((tmp > 90 && tmp < 97) || tmp < 65 || tmp > 122) {

            this.firstString = "#";

        } else {
            this.firstString = String.valueOf(tmp);
        }
    }

    /**
     * officeNumber and the spannable fields are not printed; isMLContact is printed.
     */
    @Override
    public String toString() {
        return "ContactInfo [contactId=" + contactId + ", rawId=" + rawId
                + ", displayName=" + displayName + ", phoneNumber="
                + phoneNumber + ", fixPhoneNumber=" + fixPhoneNumber
                + ", sortKey=" + sortKey + ", isMLContact=" + isMLContact
                + ", phoneNumberType=" + phoneNumberType + ", staffNo="
                + staffNo + ", gender=" + gender + ", e_name_all=" + e_name_all
                + ", e_name_first=" + e_name_first + ", last_time=" + last_time
                + ", firstString=" + firstString + ", single_name_length="
                + Arrays.toString(single_name_length) + ", departmentId="
                + departmentId + ", post=" + post + ", _update=" + _update
                + ", jid=" + jid + ", status=" + status + ", allStringMark="
                + allStringMark + ", hlInfo=" + hlInfo
                + ", highlight_displayname=" + highlight_displayname + "]";
    }
    
    public String getFixPhoneNumber() {
    	return fixPhoneNumber;
    }

	public HighlightInfo getHlInfo() {
		return hlInfo;
	}

	public void setHlInfo(HighlightInfo hlInfo) {
		this.hlInfo = hlInfo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
