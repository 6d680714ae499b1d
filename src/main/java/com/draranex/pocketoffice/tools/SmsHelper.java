/*
 * Opens the SMS composer addressed to a number through an ACTION_SENDTO smsto: intent. Launch
 * failures are caught and returned rather than thrown, and sendSms discards the result.
 */
package com.draranex.pocketoffice.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SmsHelper {

	private static Exception startIntentSafely(Context context, Intent intent) {
		try {
			// NEW_TASK lets a non-Activity context, such as an application context, start the
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	public static void sendSms(Context context, String toPhoneNumber) {
		Uri uri = Uri.parse("smsto:" + toPhoneNumber);
		startIntentSafely(context, new Intent(Intent.ACTION_SENDTO, uri));
	}
}
