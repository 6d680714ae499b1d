/*
 * A contact or staff record for dial and search lists. Every constructor passes structType "3" to
 * StructBaseDomain, which keeps it apart from MeetingGroupDomain's "4". Wherever a phone number is
 * set, the same raw input is stored twice: through fixNumber into phoneNumber and through
 * fixPhoneNumber into fixPhoneNumber. Search data is written in one call by setSysContact,
 * setEimContact or setEimStaff: the pinyin strings, per-name lengths, mark string and highlight
 * name. Only setSysContact also derives the index letter.
 */
package com.draranex.domain.dial;

import android.text.SpannableStringBuilder;

import com.draranex.common.utils.APPOnCreateInitCache;

import java.util.Arrays;

@SuppressWarnings("serial")
public class ContactInfo extends StructBaseDomain {
	/**
	 * Defaults to "" rather than null, so a contact made with the no-argument constructor still
	 * has a non-null name.
	 */
	private String displayName = "";//联系人
	private String contactId,rawId;//数据库得到的联系人id
	private String phoneNumber, fixPhoneNumber;//联系人电话号码
	private String sortKey;//用来拼音排序
	/**
	 * This one field is read and written through two accessor pairs, getContactFlag/setContactFlag
	 * and isMLContact/setMLContact.
	 */
	private boolean isMLContact = false;
	private int phoneNumberType;//电话号码类型
	private String staffNo;//员工号码
	private String gender;//性别
	private String e_name_all;//英文全拼
	private String e_name_first;//英文首字母
	private String last_time;//上一次拨打时间
	private String firstString;
	/**
	 * Stored by reference from setSysContact, setEimContact, setEimStaff or its setter, so later
	 * changes to the caller's array show here.
	 */
	private int[] single_name_length;
	private String officeNumber;//办公号码
	//根据搜索字段得到的高亮字符串
	public SpannableStringBuilder diaplayNameSpannableString;
	/**
	 * Typed as the Serializable subclass MySpannableStringBuilder, which writes its text and spans
	 * itself when this object is serialized.
	 */
	public MySpannableStringBuilder ContactPhoneSpanString;
	
	private String departmentId;//员工所在部门id
	private String post;//员工职务
	private String _update;//最后更新时间
	private String jid;//员工Jid
	private int status;//员工状态
	
	private String allStringMark;//联系人所有字符串标记
	private HighlightInfo hlInfo;
	private String highlight_displayname;//高亮的联系人名称
	
	/**
	 * Sets only structType; displayName keeps its "" default and every other field is null, 0 or
	 * false.
	 */
	public ContactInfo(){
		super("3");
	}

	public ContactInfo(String displayName){
		super("3");
		this.displayName=displayName;
	}
	
	/**
	 * 
	 * @param contactId	联系人ID
	 * @param rawId 	联系人表示ID
	 * @param displayName 联系人名字
	 * @param phoneNumber 联系人电话号码
	 * @param staffNo 联系人员工号
	 * @param phoneNumberType 联系人电话号码类型
	 */
	public ContactInfo(String contactId, String rawId, String displayName, String phoneNumber,
	                   String staffNo, int phoneNumberType) {
		super("3");
		this.contactId = contactId;
		this.rawId = rawId;
		this.displayName = displayName;
		this.phoneNumber = APPOnCreateInitCache.fixNumber(phoneNumber);
		this.staffNo = staffNo;
		this.phoneNumberType = phoneNumberType;
		// Computed from the raw argument rather than from the already-fixed this.phoneNumber, so
		// the two helpers each see the caller's original text.
		fixPhoneNumber = APPOnCreateInitCache.fixPhoneNumber(phoneNumber);
	}
	
	/**
	 * @param contactId	联系人ID
	 * @param rawId 	联系人表示ID
	 * @param displayName 联系人名字
	 * @param phoneNumber 联系人电话号码
	 * @param staffNo 联系人员工号
	 * @param phoneNumberType 联系人电话号码类型
	 * @param officeNumber 联系人办公号码
	 */
	public ContactInfo(String contactId, String rawId, String displayName, String phoneNumber,
	                   String staffNo, int phoneNumberType, String officeNumber){
		// Same as the six-argument form, plus officeNumber, which is stored as given and not
		// passed through either number helper.
		super("3");
		this.contactId = contactId;
		this.rawId = rawId;
		this.displayName = displayName;
		this.phoneNumber = APPOnCreateInitCache.fixNumber(phoneNumber);
		this.staffNo =staffNo;
		this.phoneNumberType = phoneNumberType;
		fixPhoneNumber = APPOnCreateInitCache.fixPhoneNumber(phoneNumber);
		this.officeNumber=officeNumber;
	}
	
	public ContactInfo(String contactId, String rawId, String displayName, String phoneNumber,
	                   String staffNo, int phoneNumberType, String e_name_first, String e_name_all){
		// e_name_first comes before e_name_all here, the reverse of the field order; both are
		// Strings, so swapped arguments compile without error.
		super("3");
		this.contactId = contactId;
		this.rawId = rawId;
		this.displayName = displayName;
		this.phoneNumber = APPOnCreateInitCache.fixNumber(phoneNumber);
		this.staffNo =staffNo;
		this.phoneNumberType = phoneNumberType;
		fixPhoneNumber = APPOnCreateInitCache.fixPhoneNumber(phoneNumber);
		this.e_name_all=e_name_all;
		this.e_name_first=e_name_first;
	}

	public String getAllStringMark() {
		return allStringMark;
	}

	/**
	 * Reads the same field as isMLContact().
	 */
	public boolean getContactFlag(){
		return isMLContact;
	}
	
	public String getContactId() {
		return contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getE_name_all() {
		return e_name_all;
	}

	public String getE_name_first() {
		return e_name_first;
	}

	public String getFirstString() {
		return firstString;
	}

	public String getFixPhoneNumber() {
		return fixPhoneNumber;
	}

	public String getGender() {
		return gender;
	}

	public String getHighlight_displayname() {
		return highlight_displayname;
	}

	public HighlightInfo getHlInfo() {
		return hlInfo;
	}

	public String getJid() {
		return jid;
	}

	public String getLast_time() {
		return last_time;
	}

	public String getOfficeNumber() {
		return officeNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getPhoneNumberType() {
		return phoneNumberType;
	}

	public String getRawId() {
		return rawId;
	}

	public int[] getSingle_name_length() {
		return single_name_length;
	}

	public String getSortKey() {
		return sortKey;
	}

	public String getStaffNo() {
		return staffNo;
	}

	public int getStatus() {
		return status;
	}
	
	public boolean isMLContact(){
		return isMLContact;
	}
	
	public void setAllStringMark(String allStringMark) {
		this.allStringMark = allStringMark;
	}
	
	public void setContactFlag(boolean flag){
		this.isMLContact = flag;
	}
	
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setE_name_all(String e_name_all) {
		this.e_name_all = e_name_all;
	}
	
	public void setE_name_first(String e_name_first) {
		this.e_name_first = e_name_first;
	}
	
	//设置联系人信息
	public void setEimContact(String displayName, String phoneNumber, String e_name_all, String e_name_first, int[] length,
	                          String allStringMark, String staffNo, String gender, String displayName2, int phoneNumberType) {
		this.displayName=displayName;
		this.phoneNumber=APPOnCreateInitCache.fixNumber(phoneNumber);
		fixPhoneNumber=APPOnCreateInitCache.fixPhoneNumber(phoneNumber);
		this.e_name_all = e_name_all;
		this.e_name_first = e_name_first;
		this.single_name_length = length;
		this.allStringMark = allStringMark;
		this.staffNo = staffNo;
		this.gender = gender;
		highlight_displayname = displayName2;
		this.phoneNumberType=phoneNumberType;
	}
	//员工类
	public void setEimStaff(String displayName, String phoneNumber, String e_name_all, String e_name_first, int[] length,
	                        String allStringMark, String staffNo, String gender, String displayName2, int phoneNumberType,
			String post, String jid, String departmentId, String update) {
		this.displayName=displayName;
		this.phoneNumber=APPOnCreateInitCache.fixNumber(phoneNumber);
		fixPhoneNumber=APPOnCreateInitCache.fixPhoneNumber(phoneNumber);
		this.e_name_all = e_name_all;
		this.e_name_first = e_name_first;
		this.single_name_length = length;
		this.allStringMark = allStringMark;
		this.staffNo = staffNo;
		this.gender = gender;
		highlight_displayname = displayName2;
		this.phoneNumberType=phoneNumberType;
		this.post=post;
		this.jid=jid;
		this.departmentId=departmentId;
		_update=update;
	}

	public void setFirstString(String firstString) {
		this.firstString = firstString;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setHighlight_displayname(String highlight_displayname) {
		this.highlight_displayname = highlight_displayname;
	}

	public void setHlInfo(HighlightInfo hlInfo) {
		this.hlInfo = hlInfo;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public void setMLContact(boolean isMLContact) {
		this.isMLContact = isMLContact;
	}

	public void setOfficeNumber(String officeNumber) {
		this.officeNumber = officeNumber;
	}

	/**
	 * Both number forms are refreshed from the same raw value; assigning only one of them would
	 * leave phoneNumber and fixPhoneNumber describing different inputs.
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = APPOnCreateInitCache.fixNumber(phoneNumber);
		fixPhoneNumber=APPOnCreateInitCache.fixPhoneNumber(phoneNumber);
	}

	public void setPhoneNumberType(int phoneNumberType) {
		this.phoneNumberType = phoneNumberType;
	}

	public void setRawId(String rawId) {
		this.rawId = rawId;
	}

	public void setSingle_name_length(int[] single_name_length) {
		this.single_name_length = single_name_length;
	}

	public void setSortKey(String sortKey) {
		//如果拼音为null，置为a
		if (sortKey == null){
			this.sortKey = "a";
		}else {
			this.sortKey = sortKey;
		}

	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	//设置系统联系人相关
	public void setSysContact(String e_name_all, String e_name_first, int[] length, String allStringMark){
		this.e_name_all=e_name_all;
		this.e_name_first=e_name_first;
		this.single_name_length=length;
		this.allStringMark=allStringMark;
		// '0' lies outside both letter ranges, so an empty mark falls through to "#".
		char firstChar='0';
		if (allStringMark.length()>0) {
			firstChar=allStringMark.charAt(0);
		}
		// The three tests reject the characters between 'Z' and 'a' ('[' through '`'), anything
		// below 'A', and anything above 'z'.
		if ((firstChar>'Z'&&firstChar<'a')||firstChar<'A'||firstChar>'z') {
			this.firstString="#";
		}else {
			this.firstString=firstChar+""; 
		}
	}

	/**
	 * Prints the lengths array's contents via Arrays.toString, but omits officeNumber, both
	 * spannable fields and the inherited structType, highlightInfo, code and msg.
	 */
	@Override
	public String toString() {
		return "ContactInfo [contactId=" + contactId + ", rawId=" + rawId + ", displayName=" + displayName
				+ ", phoneNumber=" + phoneNumber + ", fixPhoneNumber=" + fixPhoneNumber + ", sortKey=" + sortKey
				+ ", isMLContact=" + isMLContact + ", phoneNumberType=" + phoneNumberType + ", staffNo=" + staffNo
				+ ", gender=" + gender + ", e_name_all=" + e_name_all + ", e_name_first=" + e_name_first + ", last_time="
				+ last_time + ", firstString=" + firstString + ", single_name_length=" + Arrays.toString(single_name_length)
				+ ", departmentId=" + departmentId + ", post=" + post + ", _update=" + _update + ", jid=" + jid + ", status="
				+ status + ", allStringMark=" + allStringMark + ", hlInfo=" + hlInfo + ", highlight_displayname="
				+ highlight_displayname + "]";
	}
	
}
