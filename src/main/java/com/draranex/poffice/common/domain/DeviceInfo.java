package com.draranex.poffice.common.domain;

import java.io.Serializable;

/**
 * Holds device details in public fields with no accessors; here osType is an int, not a String.
 */
public class DeviceInfo implements Serializable {
	public String osversion; // 手机操作系统版本
	public String net; // 当前网络类型
	public String appVersion;
	public int osType;
	public String phoneType;
	
	

	/**
	 * Prints the fields, and any unset string shows as null.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [osversion=" + osversion + ", net=" + net
				+ ", appVersion=" + appVersion + ", phoneType=" + phoneType
				+ ", osType=" + osType + "]";
	}
	
	
}
