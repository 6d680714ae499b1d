/*
 * Serializable record of one tracked user operation: user id, operation type and time, app version
 * code and name, OS and phone details, device id, and the lan and lng strings. The OS release and
 * phone model are read from android.os.Build when the object is constructed, and osType starts as
 * "2". Setters overwrite the defaults, and toString prints every field.
 */
package com.draranex.poffice.tools.statistics;

import java.io.Serializable;

public class Statistics implements Serializable {

	private String userId = "";
	private String opType = "";
	/**
	 * Stays 0 until setOpTime is called, because it has no initializer.
	 */
	private long opTime;
	private int appVersion;
	/**
	 * The only String field left null by default; toString prints it as "null" until it is set.
	 */
	private String appVersionName;
	/**
	 * Captured at construction, so a serialized instance carries the values of the device that
	 * created it.
	 */
	private String osVersion = android.os.Build.VERSION.RELEASE;
	private String osType = "2";
	private String phoneType = android.os.Build.MODEL;
	private String deviceId = "";
	/**
	 * Defaults to an empty string rather than null, as userId and deviceId do.
	 */
	private String lan = "";
	private String lng = "";

	public int getAppVersion() {
		return appVersion;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getLan() {
		return lan;
	}

	public String getLng() {
		return lng;
	}

	public long getOpTime() {
		return opTime;
	}

	public String getOpType() {
		return opType;
	}

	public String getOsType() {
		return osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public String getUserId() {
		return userId;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setOpTime(long opTime) {
		this.opTime = opTime;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "Statistics [userId=" + userId + ", opType=" + opType + ", opTime="
				+ opTime + ", appVersion=" + appVersion + ", appVersionName="
				+ appVersionName + ", osVersion=" + osVersion + ", osType="
				+ osType + ", phoneType=" + phoneType + ", deviceId=" + deviceId
				+ ", lan=" + lan + ", lng=" + lng + "]";
	}

}
