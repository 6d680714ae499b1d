/*
 * Holds settings shared across the whole app in static fields: the login status, which starts as
 * unlogin, one shared date-time formatter, and a fixed string.
 */
package com.draranex.poffice.config;

import java.text.SimpleDateFormat;

/**
 * 存放程序的设置项
 */
public final class ConfigurationUtil {

	// 登录状态
	public static LOGIN_STATUS loginStatus = LOGIN_STATUS.unlogin;
	// 时间格式
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static enum LOGIN_STATUS {
		login, offline, unlogin
	}

	public static String fixedString = "A3LL91HH";

}
