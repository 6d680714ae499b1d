/*
 * Starts this app's binding service with an intent that carries three extras: the calling class
 * name, the registered user ID and the shared message tag as the client ID.
 */
package com.draranex.pocketoffice.tools;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draranex.pocketoffice.config.AppSettings;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;

/**
 * Starts the binding service with the user ID and the client ID.
 */
public class BindingBroadcaster {
	private static LogHelper logHelper;

	public static void sendBindingBroadcast(Context context, String className,
			RegistrationInfo rInfo) {
		logHelper = LogHelper.getInstance(context);
		logHelper.logInfo(className, "Start BingdingUCIDService");
		Intent intent = new Intent();
		intent.setAction("com.draranex.pocketoffice.action.BINDING");
		intent.putExtra("classStack", className);
		intent.putExtra("uid", rInfo.getUid());
		Log.d("Binding UCID:", ">>>>>>>>>>UID: " + rInfo.getUid());
		// The client ID comes from the shared message tag in AppSettings, not from rInfo.
		intent.putExtra("cid", AppSettings.MessageSettings.messageTag);
		Log.d("Binding UCID:", ">>>>>>>>>>CID: "
				+ AppSettings.MessageSettings.messageTag);
		// Limiting the intent to this app's package makes the action resolve only to a service
		// inside this app.
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

}
