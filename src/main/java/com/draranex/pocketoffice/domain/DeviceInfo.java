/*
 * Serializable bag of public device fields; osType is an int and reads 0 when never set, while the
 * strings stay null.
 */
package com.draranex.pocketoffice.domain;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	public String osversion;
	public String net;
	public String appVersion;
	public String phoneType;
	public int osType;
	
	@Override
	public String toString() {
		return "DeviceInfo [osversion=" + osversion + ", net=" + net
				+ ", appVersion=" + appVersion + ", phoneType=" + phoneType
				+ ", osType=" + osType + "]";
	}
}
