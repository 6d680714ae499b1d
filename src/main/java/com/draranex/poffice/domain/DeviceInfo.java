/*
 * Describes the client device and app with public fields, which toString prints in declaration
 * order.
 */
package com.draranex.poffice.domain;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

	public String osversion; // 操作系统版本号
	public String net; // 当前连接的网络
	public String appVersion; // App版本
	public String phoneType; // 手机类型
	/**
	 * Being an int, osType reads 0 until assigned.
	 */
	public int osType; // 移动端平台标示

	@Override
	public String toString() {
		return "DeviceInfo [osversion=" + osversion + ", net=" + net
				+ ", appVersion=" + appVersion + ", phoneType=" + phoneType
				+ ", osType=" + osType + "]";
	}

}
