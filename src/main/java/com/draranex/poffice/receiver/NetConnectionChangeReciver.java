/*
 * Reacts to connectivity broadcasts: while Wi-Fi is connected it starts a message pull and a log
 * upload on every broadcast, and when the active network type differs from the last one seen it
 * reports the registration again. lastNetType persists in the receiver object between calls and is
 * reset on any loss of connectivity, so reconnecting always counts as a change.
 */
package com.draranex.poffice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.draranex.poffice.tools.LogHelper;
import com.draranex.poffice.tools.RegistrationReporter;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;

/**
 * 网络连接状态变化广播接收器。当网络或WIFI发生变化的时候，会通过这个广播执行相应的代码。
 */
public class NetConnectionChangeReciver extends BroadcastReceiver {
	String tag = "NetConnectionChangeReciver";
	/**
	 * -100 matches no network type constant, so the first connected broadcast, or the first after
	 * a disconnect, always triggers a report.
	 */
	private int lastNetType = -100;
	private RegistrationInfo registrationInfo;
	LogHelper logger;

	/**
	 * Sends no MSG_ID or MSG_TYPE, so PullMessageService uses "0" for both.
	 */
	private void startPullMessageService(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.draranex.pocketoffice.action.PullMessage");
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

	/**
	 * Depends on logger having been set by onReceive; the behavior log upload always runs, the
	 * LOGUPLOAD service only when uploading is enabled.
	 */
	private void uploadLogFile(Context context) {
		logger.logInfo(tag, "Start uploadLogFile After Wifi changed");
		LogHelper.getInstance(context).uploadUserBehaviorLog();
		if (logger.isUploadLogEnabled()) {
			Intent intent = new Intent();
			intent.setAction("com.draranex.pocketoffice.action.LOGUPLOAD");
			intent.setPackage(context.getPackageName());
			context.startService(intent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		logger = LogHelper.getInstance(context);
		Log.d(tag, "ConnectivityReceiver: onReceive() is called with " + intent);
		/*
		 * 判断连接状态
		 */
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				Log.d(tag, "Data connected!");
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connectivityManager
						.getActiveNetworkInfo();

				if (activeNetwork != null) { // connected to the internet
					int netType = activeNetwork.getType();

					// Checks the Wi-Fi network itself rather than the active one, so this fires
					// whenever Wi-Fi is connected, even if another network is active.
					NetworkInfo nwi = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (nwi != null && nwi.getState() == NetworkInfo.State.CONNECTED) {

						/**
						 * 获取数据
						 */
						startPullMessageService(context);
						/*
						 * 启动上传日志服务。只在WIFI连接时才上传。
						 */
						uploadLogFile(context);

						System.out.println("Current net type:  WIFI.");
					}
					Log.d(tag,
							"current active network:"
									+ activeNetwork.getTypeName());
					// Compares with the type stored by the last connected broadcast; switching
					// from Wi-Fi to mobile changes the type and reports once, while repeated
					// broadcasts on the same type do not.
					if (lastNetType != netType) {
						registrationInfo = RegistrationManager
								.getRegistrationInfo(context);
						if (registrationInfo != null) {
							RegistrationReporter.reportRegistration(context,
									tag, registrationInfo);
						}
						Log.d(tag, "Network type changed!");
						lastNetType = netType;
					}
				} else {// no connectivity
					lastNetType = -100;
					Log.w(tag, "No network!");
				}
			} else {
				lastNetType = -100;
				Log.d(tag, "Data disconnected!");
				System.out.println("--onLogin:1073");
			}
		} else {
			Log.d("ConnectivityReceiver", "onReceive() called with " + intent);
		}
	}

}
