/*
 * Keeps a foreground notification with a call timer for the dial control screen. Commands arrive
 * as start intents with action "poffice_action_notification_control" and a "cmd_key" extra.
 * "show_notification" and "update_notification" both refresh the same notification.
 * "remove_notification" leaves the foreground state, resets the timer base and stops the service.
 * A receiver for a resume action stays registered from onCreate until onDestroy.
 */
package com.draranex.activity.ui.call;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.draranex.pocketoffice.R;

public class DialNotificationService extends Service {

	private Notification notification;
	/**
	 * Timer base in SystemClock.elapsedRealtime milliseconds; set when the notification is first
	 * built and reset to 0 on remove.
	 */
	private long startTime;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("poffice_action_resume_dialcontrolactivity");
		registerReceiver(commandReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(commandReceiver);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any exception, including one from a null intent, is caught and printed, so a bad command
		// is dropped rather than crashing the service.
		try{
			String action = intent.getAction();
			if("poffice_action_notification_control".equals(action)){//仅处理控制通知栏的广播
				String cmd = intent.getStringExtra("cmd_key");
				// Whether the chronometer runs; it defaults to false, which leaves the timer
				// stopped.
				boolean isStart = intent.getBooleanExtra("time_key", false);
				Log.i("NotificationService", "[onStartCommand] action:" + action + ",cmd:" + cmd + ",isStart:" + isStart);
				if("show_notification".equals(cmd)){
					showForegroundNotification(isStart);
				}else if("update_notification".equals(cmd)){
					showForegroundNotification(isStart);
				}else if("remove_notification".equals(cmd)){
					stopForeground(true);
					startTime = 0;
					stopSelf();
				}
			}else{
				Log.e("NotificationService", "illegality action:" + action);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void showForegroundNotification(boolean isStart){
		// The notification is built only once, so later calls reuse its views and refresh only the
		// timer and the text.
		if(notification == null){
			notification = new Notification();
			notification.icon = R.drawable.cc_dial_setting_ic;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			Intent intent = new Intent(this, DialControlActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ReloadUI", true);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
			notification.contentIntent = contentIntent;
			
			RemoteViews views = new RemoteViews(getPackageName(),R.layout.dial_notification_layout);
			views.setImageViewResource(R.id.icon, R.drawable.cc_dial_setting_ic);
			notification.contentView = views;
			// The base is taken only on first build, so updates keep counting from it: shown at
			// 5000 ms and updated at 65000 ms, the timer reads 01:00.
			this.startTime = SystemClock.elapsedRealtime();
		}
		notification.contentView.setChronometer(R.id.text1, startTime, null, isStart);
		notification.contentView.setTextViewText(R.id.text2, "通话控制界面");
		// The fixed id 100 makes repeated calls replace one notification rather than add new ones.
		startForeground(100, notification);
	}

	/**
	 * Built with this service at construction time and registered in onCreate.
	 */
	BroadcastReceiver commandReceiver = new DialControlResumeReceiver(this);
}
