/*
 * Describes one invitee or task entry under struct type "30", the value every constructor passes
 * to StructBaseDomain. An instance is filled from a ContactInfo, from a bare task id, or built
 * empty and then set field by field. toString adds the inherited structType, highlightInfo, code
 * and msg to the fields declared here. Getters return the stored references, so the int array from
 * getSingle_name_length is the very array that was set.
 */
package com.draranex.pocketoffice.dial.domain;

import java.util.Arrays;

/**
 * 
 * 接口的请求回调格式
 * 主要包括task ID，错误码与错误信息描述
 *
 */
public class InterCallInfoDomain extends StructBaseDomain{

	


	/**
	 * Assigned by setSid and by the task-id constructor.
	 */
	private String sid;//task Id
	
		//以下为通讯录中需要的字段，请务必赋值
	private String contactId;//安卓ContactId主键 
	private String rawId;//安卓RawContactId
	private String sort_key;//排序字段
	private String name ="";//被邀请的人的名字,
	private String phone;//被邀请的人的号码（可为空）
	private String fixPhone;//被邀请的人的固定号码（可为空）
	/**
	 * Starts at -1, so only instances built from a ContactInfo or given setType report 0.
	 */
	private int type=-1;//联系人的类型：0：手机联系人
	private int status;//状态
	/**
	 * Defaults to 1, so an entry counts as one person unless setSum changes it.
	 */
	private int sum =1;//人员数量
	private String time;
	/**
	 * crcn, cren and name start as empty strings rather than null; the other string fields start
	 * null.
	 */
	private String crcn="";
	private String cren="";
	private int duration;//通话时长

	private String e_name_all; //标记匹配的名字
	private String e_name_first;//标记匹配的名字首字符
	private int[] single_name_length; //每个字所占的长度

	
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
	
	public InterCallInfoDomain() {
		super("30");
	}
	/**
	 * Copies each contact field by reference and fixes type at 0, while sid, status, time,
	 * duration, sum, crcn and cren keep their defaults; a null contactInfo throws
	 * NullPointerException at the first getter.
	 */
	public InterCallInfoDomain(ContactInfo contactInfo){
		super("30");
		this.contactId =contactInfo.getContactId();
		this.rawId =contactInfo.getRawId();
		this.sort_key =contactInfo.getSortKey();
		this.name =contactInfo.getDisplayName();
		this.phone=contactInfo.getPhoneNumber();
		this.fixPhone =contactInfo.getFixPhoneNumber();
		this.type =0;
		this.e_name_first =contactInfo.getE_name_first();
		this.e_name_all =contactInfo.getE_name_all();
		this.single_name_length = contactInfo.getSingle_name_length();
	}
	public InterCallInfoDomain(String sid) {
		super("30");
		this.sid = sid;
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


	
	/**
	 * Arrays.toString prints the element values, or "null" when no lengths were set.
	 */
	@Override
	public String toString() {
		return "InterCallInfoDomain [structType=" + structType
				+ ", highlightInfo=" + highlightInfo + ", code=" + code
				+ ", msg=" + msg + ", sid=" + sid + ", contactId=" + contactId
				+ ", rawId=" + rawId + ", sort_key=" + sort_key + ", name="
				+ name + ", phone=" + phone + ", fixPhone=" + fixPhone
				+ ", type=" + type + ", status=" + status + ", sum=" + sum
				+ ", time=" + time + ", crcn=" + crcn + ", cren=" + cren
				+ ", duration=" + duration + ", e_name_all=" + e_name_all
				+ ", e_name_first=" + e_name_first + ", single_name_length="
				+ Arrays.toString(single_name_length) + "]";
	}

}
