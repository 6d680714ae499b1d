/*
 * Holds a signed-in user's credentials, device details, fee figures and customer profile fields,
 * all as strings except osType and updateTime. Most values arrive through individual setters,
 * while setUserDomain copies a block of profile fields from an HttpUserDomain at once. Fields that
 * start as "" read as empty until set, acctBalanceFee and osType start as null, and updateTime
 * starts at 0. toString prints every field except updateTime.
 */
package com.draranex.poffice.domain;

import com.draranex.poffice.domain.http.HttpUserDomain;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * userId and password change only through their own setters; setUserDomain does not touch
	 * them.
	 */
	private String userId = "";
	private String password = "";
	private String cityCode = "";
	/**
	 * These five repeat DeviceInfo's fields, but this class keeps its own copies and reads nothing
	 * from DeviceInfo.
	 */
	private String osversion = "";
	private String net = "";
	private String appVersion = "";
	private String phoneType = "";
	/**
	 * A boxed Integer with no initial value, so getOsType returns null until set, and unboxing
	 * that null into an int throws NullPointerException.
	 */
	private Integer osType;
	/**
	 * curMonthFee and remainFee start as "" but acctBalanceFee starts as null, so an unset fee can
	 * read as either.
	 */
	private String curMonthFee = "";
	private String remainFee = "";
	private String acctBalanceFee;

	/**
	 * In this block, setUserDomain leaves only documentsType, documentsId, email and authCode
	 * alone and overwrites all the rest.
	 */
	private String custName = "";
	private String customerType = "";
	private String customerTypeName = "";
	private String brandIndName = "";
	private String custServiceGrade = "";
	private String serviceStartDate = "";
	private String documentsType = "";
	private String documentsId = "";
	private String custManager = "";
	private String managerPhone = "";
	private String hcustKindName = "";
	private String hcustPropsName = "";
	private String email = "";
	private String authCode = "";
	private String starLevel = "";

	/**
	 * Leaves every field at its initial value.
	 */
	public User() {

	}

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

	public String getRemainFee() {
		return remainFee;
	}

	public String getServiceStartDate() {
		return serviceStartDate;
	}

	public String getStarLevel() {
		return starLevel;
	}

	/**
	 * Stays 0 until setUpdateTime is called, and holds whatever value the caller passes.
	 */
	private long updateTime;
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
	 * Copies twelve profile fields, cityCode among them, from userDomain.data and replaces
	 * existing values even when the source holds null or "". A null userDomain changes nothing,
	 * but a non-null one whose data is null throws NullPointerException on the first copy. Fields
	 * outside this set, such as userId and password, keep their values.
	 */
	public void setUserDomain(HttpUserDomain userDomain) {
		if (userDomain != null) {
			this.custName = userDomain.data.custName;
			this.cityCode = userDomain.data.cityCode;
			this.custServiceGrade = userDomain.data.custServiceGrade;
			this.customerType = userDomain.data.customerType;
			this.serviceStartDate = userDomain.data.serviceStartDate;
			this.custManager = userDomain.data.custManager;
			this.managerPhone = userDomain.data.managerPhone;
			this.hcustKindName = userDomain.data.hcustKindName;
			this.hcustPropsName = userDomain.data.hcustPropsName;
			this.brandIndName = userDomain.data.brandIndName;
			this.customerTypeName = userDomain.data.customerTypeName;
			this.starLevel = userDomain.data.starLevel;
		}
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Lists the fields in declaration order, and prints osType and acctBalanceFee as null when
		// they are unset.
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
				+ ", email=" + email + ", authCode =" + authCode +",starLevel=" 
				+starLevel + "]";
	}

}
