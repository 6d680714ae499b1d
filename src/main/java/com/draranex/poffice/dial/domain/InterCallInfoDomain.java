/*
 * Holds one call-log or contact entry as a structure of type "30", adding the call and name fields
 * to those of StructBaseDomain and HttpBase. An entry built from a ContactInfo gets the contact
 * ids, sort key, names and both phone numbers, plus the name-length data, and type 0. Every other
 * field is filled through setters. Left unfilled, name, crcn and cren are empty strings, type is
 * -1 and sum is 1.
 */
package com.draranex.poffice.dial.domain;

import java.util.Arrays;

/**
 * 通话记录的封装类
 */
public class InterCallInfoDomain extends StructBaseDomain {

	private String name = "";// 联系人姓名
	private String contactId;// 联系人id
	private String rawId;// 联系人rawId
	private String sort_key;// 排序键值
	private String phone;// 移动电话
	private String fixPhone;// 固定电话
	/**
	 * The default -1 marks an entry not built from a ContactInfo, since the ContactInfo
	 * constructor sets 0.
	 */
	private int type = -1;// 类型，由联系人生成时为 0
	private int status;// 呼叫状态
	/**
	 * Starts at 1, so a new entry counts itself before any caller sets a larger merged count.
	 */
	private int sum = 1;// 合并条数
	private String time;// 呼叫时间
	private String crcn = "";
	private String cren = "";
	private int duration;// 通话时长
	private String e_name_first;
	private String e_name_all;
	private String sid;
	private int[] single_name_length;// 每个姓名字的长度

	/**
	 * Leaves every field at its declared default; callers fill the entry through the setters.
	 */
	public InterCallInfoDomain() {
		super("30");
	}

	public InterCallInfoDomain(String jsonObject) {
		super("30");
	}

	/**
	 * status, time, duration, sid, crcn and cren keep their defaults here. The single_name_length
	 * array returned by the contact is stored without being copied in this class.
	 */
	public InterCallInfoDomain(ContactInfo info) {
		super("30");
		this.contactId = info.getContactId();
		this.rawId = info.getRawId();
		this.sort_key = info.getSortKey();
		this.name = info.getDisplayName();
		this.phone = info.getPhoneNumber();
		this.fixPhone = info.getFixPhoneNumber();
		this.type = 0;
		this.e_name_first = info.getE_name_first();
		this.e_name_all = info.getE_name_all();
		this.single_name_length = info.getSingle_name_length();
	}

	public String getContactId() {
		return contactId;
	}

	public String getCrcn() {
		return crcn;
	}

	public String getCren() {
		return cren;
	}

	public int getDuration() {
		return duration;
	}

	public String getE_name_all() {
		return e_name_all;
	}

	public String getE_name_first() {
		return e_name_first;
	}

	public String getFixPhone() {
		return fixPhone;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getRawId() {
		return rawId;
	}

	public String getSid() {
		return sid;
	}

	public int[] getSingle_name_length() {
		return single_name_length;
	}

	public String getSort_key() {
		return sort_key;
	}

	public int getStatus() {
		return status;
	}

	public int getSum() {
		return sum;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setCrcn(String crcn) {
		this.crcn = crcn;
	}

	public void setCren(String cren) {
		this.cren = cren;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setE_name_all(String e_name_all) {
		this.e_name_all = e_name_all;
	}

	public void setE_name_first(String e_name_first) {
		this.e_name_first = e_name_first;
	}

	public void setFixPhone(String fixPhone) {
		this.fixPhone = fixPhone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRawId(String rawId) {
		this.rawId = rawId;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSingle_name_length(int[] single_name_length) {
		this.single_name_length = single_name_length;
	}

	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Also prints the inherited structType, highlightInfo, code and msg. Arrays.toString lists
		// the name-length values, for example [1, 1], and prints null when no array is set.
		return "InterCallInfoDomain [structType=" + structType + ", highlightInfo=" + highlightInfo + ", code=" + code
				+ ", msg=" + msg + ", sid=" + sid + ", contactId=" + contactId + ", rawId=" + rawId + ", sort_key="
				+ sort_key + ", name=" + name + ", phone=" + phone + ", fixPhone=" + fixPhone + ", type=" + type
				+ ", status=" + status + ", sum=" + sum + ", time=" + time + ", crcn=" + crcn + ", cren=" + cren
				+ ", duration=" + duration + ", e_name_all=" + e_name_all + ", e_name_first=" + e_name_first
				+ ", single_name_length=" + Arrays.toString(single_name_length) + "]";
	}

}
