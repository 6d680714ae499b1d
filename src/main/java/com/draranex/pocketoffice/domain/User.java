/*
 * Serializable, in-memory profile of a user: login credentials, device details, fee figures and
 * customer attributes, each reached through its own getter and setter. setUserDomain copies twelve
 * customer attributes at once from an HttpUserDomain response and leaves the other fields alone.
 * Most strings start as empty text, so they read as "" until set, while acctBalanceFee, realName
 * and osType start as null and updateTime starts as 0.
 */
package com.draranex.pocketoffice.domain;

import com.draranex.pocketoffice.domain.http.HttpUserDomain;

import java.io.Serializable;

public class User implements Serializable {
	/*数据类数据*/
	private String userId = "";
	/**
	 * password starts empty and, like userId, is changed only through its setter; it also appears
	 * in toString's text.
	 */
	private String password = "";
	/**
	 * cityCode is among the fields setUserDomain overwrites, so a value set earlier is replaced by
	 * the response's.
	 */
	private String cityCode = "";
	/**
	 * osversion, net, appVersion, phoneType and osType share names with the DeviceInfo fields, but
	 * nothing in this class copies between the two.
	 */
	private String osversion = "";
	private String net = "";
	private String appVersion = "";
	private String phoneType = "";//终端型号
	/**
	 * Boxed, so it is null until setOsType runs; unboxing it to int before then throws
	 * NullPointerException.
	 */
	private Integer osType ;
	/**
	 * Fee fields hold amounts as text, so any arithmetic needs parsing first.
	 */
	private String curMonthFee = "";//当月话费
	private String remainFee = "";//余额
	/**
	 * Unlike curMonthFee and remainFee, this starts as null rather than empty text.
	 */
	private String acctBalanceFee;
	private String custName = "";//客户姓名
	private String customerType = "";//客户星级
	private String customerTypeName = ""; //客户等级

	private String brandIndName = "";//品牌
	private String custServiceGrade = "";//会员等级
	private String serviceStartDate = "";//入网时间
	/**
	 * documentsType and documentsId are filled only through their setters, never by setUserDomain.
	 */
	private String documentsType = "";
	private String documentsId = "";//证件号码
	private String custManager = "";//客户经理
	private String managerPhone = "";//客户经理电话
	private String hcustKindName = "";
	private String hcustPropsName = "";
	private String email = "";
	/**
	 * Starts as null and is left out of toString.
	 */
	private String realName;
	/**
	 * Plain long, 0 until setUpdateTime is called; nothing in this class changes it on its own.
	 */
	private long updateTime;
	/**
	 * authCode and starLevel start empty; setUserDomain overwrites starLevel but not authCode.
	 */
	private String authCode="";
	private String starLevel="";
	
	
	public String getAcctBalanceFee() {
		return acctBalanceFee;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getAuthCode() {
		return authCode;
	}
	
	public String getBrandIndName() {
		return brandIndName;
	}
	
	public String getCityCode() {
		return cityCode;
	}
	
	public String getCurMonthFee() {
		return curMonthFee;
	}
	
	public String getCustManager() {
		return custManager;
	}
	
	public String getCustName() {
		return custName;
	}
	public String getCustServiceGrade() {
		return custServiceGrade;
	}
	
	public String getCustomerType() {
		return customerType;
	}
	
	public String getCustomerTypeName() {
		return customerTypeName;
	}
	public String getDocumentsId() {
		return documentsId;
	}
	public String getDocumentsType() {
		return documentsType;
	}
	public String getEmail() {
		return email;
	}
	public String getHcustKindName() {
		return hcustKindName;
	}
	public String getHcustPropsName() {
		return hcustPropsName;
	}
	
	public String getManagerPhone() {
		return managerPhone;
	}
	public String getNet() {
		return net;
	}
	public Integer getOsType() {
		return osType;
	}
	public String getOsversion() {
		return osversion;
	}
	public String getPassword() {
		return password;
	}
	public String getPhoneType() {
		return phoneType;
	}
	
	public String getRealName() {
		return realName;
	}
	
	public String getRemainFee() {
		return remainFee;
	}
	
	public String getServiceStartDate() {
		return serviceStartDate;
	}
	
	public String getStarLevel() {
		return starLevel;
	}
	
	public long getUpdateTime() {
		return updateTime;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setAcctBalanceFee(String acctBalanceFee) {
		this.acctBalanceFee = acctBalanceFee;
	}
	
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	
	public void setBrandIndName(String brandIndName) {
		this.brandIndName = brandIndName;
	}
	
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	
	public void setCurMonthFee(String curMonthFee) {
		this.curMonthFee = curMonthFee;
	}
	
	public void setCustManager(String custManager) {
		this.custManager = custManager;
	}
	
	public void setCustName(String custName) {
		this.custName = custName;
	}
	
	public void setCustServiceGrade(String custServiceGrade) {
		this.custServiceGrade = custServiceGrade;
	}
	
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}
	
	public void setCustomerTypeName(String customerTypeName) {
		this.customerTypeName = customerTypeName;
	}
	
	public void setDocumentsId(String documentsId) {
		this.documentsId = documentsId;
	}
	
	public void setDocumentsType(String documentsType) {
		this.documentsType = documentsType;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setHcustKindName(String hcustKindName) {
		this.hcustKindName = hcustKindName;
	}
	
	public void setHcustPropsName(String hcustPropsName) {
		this.hcustPropsName = hcustPropsName;
	}
	
	public void setManagerPhone(String managerPhone) {
		this.managerPhone = managerPhone;
	}
	
	public void setNet(String net) {
		this.net = net;
	}

	/**
	 * Accepts null, which puts osType back into its unset state.
	 */
	public void setOsType(Integer osType) {
		this.osType = osType;
	}
	
	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
	
	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	public void setRemainFee(String remainFee) {
		this.remainFee = remainFee;
	}
	
	public void setServiceStartDate(String serviceStartDate) {
		this.serviceStartDate = serviceStartDate;
	}
	
	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}
	
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	/**
	 * A null argument is ignored and nothing changes; otherwise httpUserDomain.data must be
	 * non-null, since each line reads a field from it. userId, password, device details, fees,
	 * documents, email, realName, authCode and updateTime are not touched, so values set earlier
	 * survive. Values are copied as they come, so a null in the response replaces an empty default
	 * with null.
	 */
	public void setUserDomain(HttpUserDomain httpUserDomain) {
		if (null != httpUserDomain) {
			this.custName = httpUserDomain.data.custName;
			this.cityCode = httpUserDomain.data.cityCode;
			this.custServiceGrade = httpUserDomain.data.custServiceGrade;
			this.customerType = httpUserDomain.data.customerType;
			this.serviceStartDate = httpUserDomain.data.serviceStartDate;
			this.custManager = httpUserDomain.data.custManager;
			this.managerPhone = httpUserDomain.data.managerPhone;
			this.hcustKindName = httpUserDomain.data.hcustKindName;
			this.hcustPropsName = httpUserDomain.data.hcustPropsName;
			this.brandIndName = httpUserDomain.data.brandIndName;
			this.customerTypeName = httpUserDomain.data.customerTypeName;
			this.starLevel = httpUserDomain.data.starLevel;
		}
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Lists every field except realName and updateTime, in roughly declaration order, with
	 * authCode and starLevel appended at the end.
	 */
	@Override
	public String toString() {
		return "User [userId=" + userId + ", password=" + password
				+ ", cityCode=" + cityCode + ", osversion=" + osversion
				+ ", net=" + net + ", appVersion=" + appVersion
				+ ", phoneType=" + phoneType + ", osType=" + osType
				+ ", curMonthFee=" + curMonthFee + ", remainFee=" + remainFee
				+ ", acctBalanceFee=" + acctBalanceFee + ", custName="
				+ custName + ", customerType=" + customerType
				+ ", customerTypeName=" + customerTypeName
				+ ", brandIndName=" + brandIndName + ", custServiceGrade="
				+ custServiceGrade + ", serviceStartDate=" + serviceStartDate
				+ ", documentsType=" + documentsType + ", documentsId="
				+ documentsId + ", custManager=" + custManager
				+ ", managerPhone=" + managerPhone + ", hcustKindName="
				+ hcustKindName + ", hcustPropsName=" + hcustPropsName
				+ ", email=" + email+", authCode ="+authCode+",starLevel="+starLevel + "]";
	}
	
}
