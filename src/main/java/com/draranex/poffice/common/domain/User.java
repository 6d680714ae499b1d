/*
 * Holds one user's login credentials, device details, fee figures and customer profile as a
 * serializable bean. Most fields start as empty strings, so reads return "" rather than null until
 * they are set; acctBalanceFee and osType start null and updateTime starts at zero. Plain getters
 * and setters read and write each field. setUserDomain copies the customer-profile part in bulk
 * from an HttpUserDomain response and leaves the credential, device, fee and document fields as
 * they were. toString joins every field except updateTime into one "User [name=value, ...]" line.
 */
package com.draranex.poffice.common.domain;

import com.draranex.poffice.http.domain.HttpUserDomain;

import java.io.Serializable;

/**
 * 用户的基本信息
 */
public class User implements Serializable {
	/**
	 * userId and password are never touched by setUserDomain, so they survive a profile refresh
	 * and must be set on their own.
	 */
	private String userId = "";
	private String password = "";

	/**
	 * cityCode is among the fields that setUserDomain overwrites, so a value set through
	 * setCityCode is replaced whenever a profile response is applied.
	 */
	private String cityCode = "";

	// 手机系统版本信息
	private String osversion = "";
	// 网络状态
	private String net = "";
	// App 版本
	private String appVersion = "";
	// 手机型号
	private String phoneType = "";
	// 手机系统类型
	private Integer osType;

	// 当月的话费
	private String curMonthFee = "";
	// 结余的话费
	private String remainFee = "";

	// 账号余额
	private String acctBalanceFee;

	// 客户名称
	private String custName = "";
	// 客户类型
	private String customerType = "";
	// 客户类型名称
	private String customerTypeName = "";
	// 品牌名称
	private String brandIndName = "";
	// 客户重要性标识
	private String custServiceGrade = "";
	// 使用期限起点
	private String serviceStartDate = "";
	// 证件类型
	private String documentsType = "";
	// 证件编号
	private String documentsId = "";
	// 客户经理名称
	private String custManager = "";
	// 客户经理手机号码
	private String managerPhone = "";
	// 群组类型名称
	private String hcustKindName = "";
	// 群组属性名称
	private String hcustPropsName = "";
	// Email
	private String email = "";
	// 验证码
	private String authCode = "";
	// 更新时间
	private long updateTime;

	/**
	 * This field has no initializer, unlike most of its neighbours, so this returns null rather
	 * than "" until setAcctBalanceFee is called.
	 */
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

	/**
	 * The boxed Integer has no default, so this returns null until it is set. Unboxing the result
	 * into an int before then throws NullPointerException.
	 */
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

	/**
	 * Stays at zero until setUpdateTime is called. No other method in this class changes it.
	 */
	public long getUpdateTime() {
		return updateTime;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Fee values are stored as the given strings without parsing or checks, so any text, including
	 * null, is accepted as it is.
	 */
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

	/**
	 * Like the other fee fields, the month fee is kept as text, and no arithmetic is done on it
	 * here.
	 */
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

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Does nothing when httpUser is null. Otherwise it copies eleven profile fields from
	 * httpUser.data one by one, so a null in the response replaces the empty-string default. The
	 * fee, device, document, email and authCode fields keep their earlier values.
	 */
	public void setUserDomain(HttpUserDomain httpUser) {
		if (httpUser != null) {
			this.custName = httpUser.data.custName;
			this.cityCode = httpUser.data.cityCode;
			this.custServiceGrade = httpUser.data.custServiceGrade;
			this.customerType = httpUser.data.customerType;
			this.serviceStartDate = httpUser.data.serviceStartDate;
			this.custManager = httpUser.data.custManager;
			this.managerPhone = httpUser.data.managerPhone;
			this.hcustKindName = httpUser.data.hcustKindName;
			this.hcustPropsName = httpUser.data.hcustPropsName;
			this.brandIndName = httpUser.data.brandIndName;
			this.customerTypeName = httpUser.data.customerTypeName;
		}
	}

	/**
	 * setUserDomain does not set userId, so it has to be set through this method.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// The credential fields are included, so password and authCode appear in the returned
		// text. updateTime is left out.
		return "User [userId=" + userId + ", password=" + password
				+ ", cityCode=" + cityCode + ", osversion=" + osversion
				+ ", net=" + net + ", appVersion=" + appVersion
				+ ", phoneType=" + phoneType + ", osType=" + osType
				+ ", curMonthFee=" + curMonthFee + ", remainFee=" + remainFee
				+ ", acctBalanceFee=" + acctBalanceFee + ", custName="
				+ custName + ", customerType=" + customerType
				+ ", customerTypeName=" + customerTypeName + ", brandIndName="
				+ brandIndName + ", custServiceGrade=" + custServiceGrade
				+ ", serviceStartDate=" + serviceStartDate + ", documentsType="
				+ documentsType + ", documentsId=" + documentsId
				+ ", custManager=" + custManager + ", managerPhone="
				+ managerPhone + ", hcustKindName=" + hcustKindName
				+ ", hcustPropsName=" + hcustPropsName + ", email=" + email
				+ ", authCode =" + authCode + "]";
	}


}
