/*
 * Posts app notifications. showMessageNotification builds a notification whose tap opens
 * MsgActivity, then hands it to showNotification. showNotification adds sound and vibration,
 * limited to one burst per 5-second quiet window, sets a blue LED, and posts the notification. The
 * ringtone path and the two on/off switches are read from AppSettings.Defaults static fields,
 * which saveRingtone updates together with the default SharedPreferences.
 */
package com.draranex.pocketoffice.tools;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.config.AppSettings;
import com.draranex.pocketoffice.ui.MsgActivity;

public class NotificationHelper {

	private static final Uri defaultSoundUri = Uri
			.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
					+ "://com.draranex.pocketoffice/");
	/**
	 * Android vibration pattern: wait 800 ms, vibrate 100 ms, pause 500 ms, vibrate 80 ms.
	 */
	private static final long[] vibratePattern = new long[] { 800, 100, 500,
			80 };
	private static long vibrateIntervalMs = 5000;
	/**
	 * Updated on every call, so a steady stream of notifications keeps sound suppressed: calls at
	 * 10s, 13s and 17s give sound only at 10s, because each gap is under 5000 ms.
	 */
	private static long lastNotifyTime = 0;

	public static void cancelNotification(Context context, int id) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	private static void showNotification(Context context, int tag, Notification notification) {
        String ringtonePath = AppSettings.Defaults.lastUserId;
        Uri ringtoneUri = defaultSoundUri;
        if (ringtonePath!=null && ringtonePath.length()>0) {
        	ringtoneUri = Uri.parse(ringtonePath);
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastNotifyTime > vibrateIntervalMs) {
            // sortMode == 1 switches sound on and pageSize == 1 switches vibration on; any other
            // value leaves the notification silent.
            if (AppSettings.Defaults.sortMode==1) {
                if (TextUtils.isEmpty(ringtonePath)) {
                	// An empty stored path falls back to the system default sound. Assigning
                	// defaults replaces any defaults the builder had set.
                	notification.defaults = Notification.DEFAULT_SOUND;
                } else {
                	notification.sound = ringtoneUri;
                }
            }
            if (AppSettings.Defaults.pageSize==1) {
            	notification.vibrate = vibratePattern;
            }
        }
        lastNotifyTime = System.currentTimeMillis();
		// The LED settings are applied on every call, outside the throttle window: blue, 1 s on
		// and 1 s off.
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 1000;// 闪光时间，毫秒
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(tag, notification);
    }

	/**
	 * commit() writes synchronously. The static fields are mirrored so the next showNotification
	 * sees the new ringtone without rereading preferences.
	 */
	public static void saveRingtone(Context context, String ringtonePath, String ringtoneTitle) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("sys_msg_ringtone_path", ringtonePath);
        editor.putString("sys_msg_ringtone_name", ringtoneTitle);
        editor.commit();
        AppSettings.Defaults.lastCityCode = ringtoneTitle;
        AppSettings.Defaults.lastUserId = ringtonePath;
	}
	
	/**
	 * 显示短信通知
	 * 
	 * @param context
	 * @param phoneNum
	 * @param title
	 * @param content
	 * @param msgType
	 */
	@SuppressLint("NewApi")
	public static void showMessageNotification(Context context,
			String phoneNum, String title, String content, String msgType) {
		// Every message notification uses this same id, so a new message replaces the previous
		// notification instead of stacking.
		int tag = AppSettings.MessageSettings.messageTagHash;

		PendingIntent pendingIntent = createMessageIntent(context, phoneNum, msgType);

		// 显示通知
		Notification mNot = null;
		// On API 19 and above build() is used. Older versions use getNotification() and
		// additionally mark the notification ongoing.
		if (Build.VERSION.SDK_INT >= 19) {
			mNot = new Notification.Builder(context)
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(content)
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.yyz_icon_logo)
					.setWhen(System.currentTimeMillis()).build();
		} else {
			mNot = new Notification.Builder(context)
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(content)
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.yyz_icon_logo)
					.setWhen(System.currentTimeMillis()).setOngoing(true)
					.getNotification();
		}

		showNotification(context, tag, mNot);
	}

	private static PendingIntent createMessageIntent(Context context, String callee, String msgType) {
		int tag = AppSettings.MessageSettings.messageTagHashAlias;
		Intent intent = new Intent();
		intent.setClass(context, MsgActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("msgType", msgType);
		// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its msgType
		// extra is overwritten by the latest message.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}
}
