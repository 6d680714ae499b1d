/*
 * Builds the form fields and requests for log uploads. buildParams gathers the OS version, app
 * version code, phone model, staff number, the file's modified time and a fixed project name, and
 * uploadLog posts them with the file. uploadDeduplicatedFile sends a file with no extra fields to
 * a separate address and returns a parsed HttpBase rather than the raw reply. Device and version
 * values are cached per instance after the first lookup.
 */
package com.draranex.pocketoffice.tools.upload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.domain.http.HttpBase;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogUploadParams {
	private SimpleDateFormat timeFormat;
	private final String timePattern = "yyyy-MM-dd HH:mm:ss";

	public static String STAFF_NO = "staffNo";
	public static String OS_VERSION = "osversion";
	public static String APK_VERSION = "apkVersion";
	public static String PHONE_TYPE = "phoneType";
	public static String TIME = "time";
	public static String PROJECT = "project";

	/**
	 * An empty cached value counts as not loaded, so a lookup that yields an empty string is
	 * repeated on the next call.
	 */
	private String cachedModel = "";
	private String cachedOsVersion = "";
	private String cachedAppVersion = "";

	public LogUploadParams() {
		timeFormat = new SimpleDateFormat(timePattern);
	}

	/**
	 * Returns a fixed constant regardless of the Context.
	 */
	private String getProjectName(Context c) {
		return "\u8fdc\u6613\u7ad9";
	}

	/**
	 * Uses the device time zone; File.lastModified gives 0 for a missing file, which formats as
	 * the epoch.
	 */
	private String formatModifiedTime(File f) {
		Date fileTime = new Date(f.lastModified());
		return timeFormat.format(fileTime);
	}

	/**
	 * Returns null when no registration is stored, and buildParams then puts a null value under
	 * staffNo. When a registration exists it is loaded twice.
	 */
	private String getStaffNo(Context c) {
		return RegistrationStore.loadRegistration(c)==null?null:RegistrationStore.loadRegistration(c).getStaffNo();
	}

	private String getPhoneModel(Context c) {
		if (TextUtils.isEmpty(cachedModel)) {
			cachedModel = android.os.Build.MODEL;
		}
		return TextUtils.isEmpty(cachedModel) ? "" : cachedModel;
	}

	private String getOsVersion(Context c) {
		if (TextUtils.isEmpty(cachedOsVersion)) {
			// The result reads as "Android <release> SDK <API level>".
			cachedOsVersion = "Android " + android.os.Build.VERSION.RELEASE
					+ " SDK " + android.os.Build.VERSION.SDK_INT;
		}
		return cachedOsVersion;
	}

	/**
	 * If the package is not found, the value stays empty and the lookup is retried on the next
	 * call.
	 */
	private String getAppVersionCode(Context c) {
		if (TextUtils.isEmpty(cachedAppVersion)) {
			try {
				cachedAppVersion = ""
						+ c.getPackageManager().getPackageInfo(
								c.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				cachedAppVersion = "";
				e.printStackTrace();
			}
		}
		return cachedAppVersion;
	}

	public String uploadLog(File f, Context c) {
		return PocketOfficeApi.uploadFile(ServiceAddresses.buildUrl("/omc/logUpload", 4, 1),
				buildParams(f, c), f);
	}

	public HttpBase uploadDeduplicatedFile(File f, Context c) {
		return PocketOfficeApi.uploadFormFile(ServiceAddresses.buildUrl("/omc/deedupload", 4, 1),
				new HashMap<String, String>(), f);
	}

	public Map<String, String> buildParams(File f, Context c) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(OS_VERSION, getOsVersion(c));
		params.put(APK_VERSION, getAppVersionCode(c));
		params.put(PHONE_TYPE, getPhoneModel(c));
		params.put(STAFF_NO, getStaffNo(c));
		params.put(TIME, formatModifiedTime(f));
		params.put(PROJECT, getProjectName(c));
		return params;
	}
}
