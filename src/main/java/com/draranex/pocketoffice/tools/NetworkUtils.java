/*
 * Static helpers that read device and app state: the app's version code as text, a timestamp
 * formatted with a caller's pattern, a label for the active network, and whether that network is
 * connected. getNetworkType maps mobile subtypes through getMobileGeneration and otherwise falls
 * back to the network's extra info or type name. Each call queries the system services afresh, so
 * no state is kept between calls.
 */
package com.draranex.pocketoffice.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetworkUtils {
	/**
	 * Returns versionCode as a decimal string, or "" when the package lookup throws.
	 */
	public static String getAppVersionCode(Context context) {
		String version = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = ""+pi.versionCode;
			if(TextUtils.isEmpty(version)){
				version = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Uses the default locale and time zone; the Long is unboxed, so a null timestamp cannot be
	 * formatted.
	 */
	public static String formatTimestamp(Long timestamp, String formatString) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatString);
		Date date = new Date(timestamp);
		return formatter.format(date);
	}
	
	/**
	 * Returns null with no active network and "WIFI" for Wi-Fi. A mobile network with a known
	 * subtype gives its generation label. Otherwise the extra info is used, or the type name when
	 * the extra info is empty, but only if it is one of the six labels; anything else gives "-1".
	 * For example, a mobile network whose subtype is unmapped and whose extra info is not among
	 * the labels yields "-1".
	 */
	public static String getNetworkType(Context context){
        // Allow-list used only by the fallback branches below.
        List<String> networkTypes = new ArrayList<String>();
        networkTypes.add("2G");

        networkTypes.add("2.5G");
        networkTypes.add("2.75G");
        networkTypes.add("3G");
        networkTypes.add("4G");
        networkTypes.add("WIFI");

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            // no active network
            return null;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // An unmapped subtype gives null, so control falls through to the extra-info check
            // instead of returning here.
            String generation = getMobileGeneration(networkInfo.getSubtype());
            if (generation != null) return generation;
        }
        if ((networkInfo.getExtraInfo() != null) && (networkInfo.getExtraInfo().length() > 0)) {
            String extraInfo = networkInfo.getExtraInfo();
            if (!networkTypes.contains(extraInfo)) return "-1";
            return extraInfo;
        } else {
            if (!networkTypes.contains(networkInfo.getTypeName())) return "-1";
            return networkInfo.getTypeName();
        }
    }

    /**
     * Maps a TelephonyManager subtype to 2G, 2.5G, 2.75G, 3G or 4G; any subtype not listed returns
     * null.
     */
    private static String getMobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "2.5G";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2.75G";
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        boolean netConn = false;
        try {
            ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(
                    Context
                            .CONNECTIVITY_SERVICE);
            if (cMgr != null) {
                NetworkInfo activeNetwork = cMgr.getActiveNetworkInfo();
                // Requires both isConnected() and the CONNECTED state. An exception while querying
                // is logged and leaves the result false.
                netConn = activeNetwork != null && activeNetwork.isConnected() && activeNetwork
                        .getState()
                        == NetworkInfo.State.CONNECTED;
            }
        } catch (Exception ex) {
            Log.v("error", ex.toString());
        }
        return netConn;
    }
}
