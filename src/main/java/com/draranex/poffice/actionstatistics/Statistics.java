/*
 * Holds one user action record for usage statistics, which is serializable and read and written
 * only through plain accessors. The OS version and phone model are read from android.os.Build when
 * an instance is created, and the OS type defaults to "2". The user, action and device fields
 * start as empty strings.
 */
package com.draranex.poffice.actionstatistics;

import android.os.Build;

import java.io.Serializable;

public class Statistics implements Serializable {

	// 用户ID
	private String userId = "";
	// 操作类型
	private String opType = "";
	// 操作时间
	private long opTime;
	// 版本号
	private int appVersion;
	// 版本号名称
	private String appVersionName;
	// OS版本号
	private String osVersion = Build.VERSION.RELEASE;
	// 操作系统类型（android：2）
	private String osType = "2";
	// 手机型号
	private String phoneType = Build.MODEL;
	// 设备ID
	private String deviceId = "";
	// 纬度
	private String lan = "";
	// 经度
	private String lng = "";


	public int getAppVersion() {
		return this.appVersion;
	}
	
	public String getAppVersionName() {
		return this.appVersionName;
	}
	
	public String getDeviceId() {
		return this.deviceId;
	}
	
	public String getLan() {
		return this.lan;
	}
	
	public String getLng() {
		return this.lng;
	}
	
	public long getOpTime() {
		return this.opTime;
	}
	
	public String getOpType() {
		return this.opType;
	}
	
	public String getOsType() {
		return this.osType;
	}
	
	public String getOsVersion() {
		return this.osVersion;
	}
	
	public String getPhoneType() {
		return this.phoneType;
	}
	
	public String getUserId() {
		return this.userId;
	}
	
	public void setAppVersion(int param) {
		this.appVersion = param;
	}
	
	public void setAppVersionName(String param) {
		this.appVersionName = param;
	}
	
	public void setDeviceId(String param) {
		this.deviceId = param;
	}
	
	public void setLan(String param) {
		this.lan = param;
	}
	
	public void setLng(String param) {
		this.lng = param;
	}
	
	public void setOpTime(long param) {
		this.opTime = param;
	}
	
	public void setOpType(String param) {
		this.opType = param;
	}
	
	public void setOsType(String param) {
		this.osType = param;
	}
	
	public void setOsVersion(String param) {
		this.osVersion = param;
	}
	
	public void setPhoneType(String param) {
		this.phoneType = param;
	}
	
	public void setUserId(String param) {
		this.userId = param;
	}

	/**
	 * Lists every field, including appVersionName, which prints as null when it was never set.
	 */
	@Override
	public String toString() {
		return "Statistics [userId=" + userId + ", opType=" + opType
				+ ", opTime=" + opTime + ", appVersion=" + appVersion
				+ ", appVersionName=" + appVersionName + ", osVersion="
				+ osVersion + ", osType=" + osType + ", phoneType="
				+ phoneType + ", deviceId=" + deviceId + ", lan=" + lan
				+ ", lng=" + lng + "]";
	}
}
