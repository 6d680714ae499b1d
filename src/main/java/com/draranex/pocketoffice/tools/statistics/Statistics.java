/*
 * Serializable record of one user action plus device and app details, filled by StatisticsReporter
 * and turned into JSON with Gson. Because Gson names JSON keys after these fields, renaming a
 * field changes the reported JSON. The constructor reads the OS release and device model from
 * Build; every other field keeps its initial value until a setter changes it.
 */
package com.draranex.pocketoffice.tools.statistics;

import android.os.Build;

import java.io.Serializable;

public class Statistics implements Serializable {

	/**
	 * Starts as an empty string so it appears in the JSON even when unset, unlike null fields,
	 * which Gson omits by default.
	 */
	private String userId = ""; // 用户ID
	private String opType = ""; // 操作类型
	private long opTime; // 操作时间
	private int appVersion; // 版本号
	/**
	 * Stays null if never set, so Gson leaves the key out.
	 */
	private String appVersionName; // 版本号字符串
	private String osVersion; // 操作系统版本
	/**
	 * Defaults to "2" unless setOsType replaces it.
	 */
	private String osType = "2"; // 操作系统类型
	private String phoneType; // 手机型号
	private String deviceId = ""; // 设备ID
	/**
	 * lan holds the latitude and lng the longitude, both as text; they stay empty strings until a
	 * location is copied in.
	 */
	private String lan = ""; // 纬度
	private String lng = ""; // 经度
	
	public Statistics(){
		osVersion = Build.VERSION.RELEASE; 
		phoneType = Build.MODEL;
	}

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
		// Lists every field in declaration order for logging.
		return "Statistics [userId=" + userId + ", opType=" + opType + ", opTime=" + opTime + ", appVersion=" + appVersion + ", appVersionName=" + appVersionName + ", osVersion=" + osVersion
        + ", osType=" + osType + ", phoneType=" + phoneType + ", deviceId=" + deviceId + ", lan=" + lan + ", lng=" + lng + "]";
	}

}
