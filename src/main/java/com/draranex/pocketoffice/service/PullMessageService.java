/*
 * Pulls pending messages from the server when started with the PullMessage action, then stores
 * them and alerts the user. onStartCommand refreshes the context and registration id, builds a
 * PullTask, and runs it only when no pull is pending, holding a partial wake lock until the result
 * is handled. handleResult saves the messages, broadcasts an unread refresh, shows a notification
 * for the first message, and sends an alarm broadcast for each message of type 671. It then clears
 * idle and releases the lock. onDestroy starts the service again.
 */
package com.draranex.pocketoffice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.draranex.pocketoffice.domain.http.MsgChargeDomain;
import com.draranex.pocketoffice.domain.http.MsgChargeSuccessOrFailDetailDomain;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.AsyncTaskBase;
import com.draranex.pocketoffice.tools.NotificationHelper;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;

public class PullMessageService extends Service {
	private String registrationId;
	private boolean idle = true;
	private PowerManager.WakeLock wakeLock;
	private Context context;
	private RegistrationInfo registrationInfo;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Creates and acquires a lock only when none is held; releaseWakeLock nulls the field so the
	 * next pull makes a new one.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = powerManager
					.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK
									| PowerManager.ON_AFTER_RELEASE,
							"com.draranex.pocketoffice.action.PullMessage");
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		// The isHeld check keeps release from being called on a lock that is no longer held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the application context saved by onStartCommand to start this service again each
		// time it is destroyed.
		Intent intent = new Intent(context,PullMessageService.class);
		startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = getApplicationContext();
		// Reloaded on every start; if it comes back null, registrationId keeps the value from the
		// previous start.
		registrationInfo = RegistrationStore.loadRegistration(context);
		if (registrationInfo != null) {
			registrationId = registrationInfo.getRegistrationId();	
		}
		if (intent != null && intent.getAction() != null && intent.getAction().equals("com.draranex.pocketoffice.action.PullMessage")) {
			String msgId = intent.getStringExtra("MSG_ID");
			String msgType = intent.getStringExtra("MSG_TYPE");
			// Missing message id or type default to "0" before being sent to the server.
			if (msgId == null) {
				msgId = "0";
			}
			if (msgType == null) {
				msgType = "0";
			}
			PullTask pullTask = new PullTask(registrationId,msgType,msgId);
			// A pull requested while another is pending is ignored, and no wake lock is taken for
			// it.
			if (idle) {
				idle = false;
				acquireWakeLock();
				pullTask.execute("");
				System.out.println("####################################################");
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
		
	private class PullTask extends AsyncTaskBase<String, Integer, MsgChargeDomain> {
		String registrationId;
		String msgType;
		String msgId;
		
		public PullTask(String registrationId,String msgType,String msgId) {
			super();
			this.registrationId = registrationId;
			this.msgType = msgType;
			this.msgId = msgId;
		}
		
		
		protected MsgChargeDomain fetchMessages(String... params) {
			return PocketOfficeApi.pullMessage(registrationId,msgType,msgId);
		}

		protected void handleResult(MsgChargeDomain t) {
			// A null or non-200 result skips saving and broadcasts but still reaches the idle
			// reset and lock release below.
			if(t!=null&&t.code==200){
				DataManager dataManager = DataManager.getInstance(context);
				long res = dataManager.saveChargeDetails(t.data);
				// Only a positive return from saveChargeDetails triggers the unread refresh and
				// the notification.
				if(res>0){
					//更新未读标记
					Intent intentRefresh = new Intent("android.intent.action.refreshUnReadCount");
					sendBroadcast(intentRefresh);
					//发送通知
					try {
						// Any exception here, including one from an empty data list, is printed
						// and does not stop the type loop or the lock release.
						NotificationHelper.showMessageNotification(context, t.data.get(0).getSender(), "系统消息", t.data.get(0).getContent().getContent(), t.data.get(0).getMsgType());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				for(MsgChargeSuccessOrFailDetailDomain m : t.data){
					Integer msgType = Integer.valueOf(m.getMsgType());
					// Only type 671 is acted on: it sends an alarm broadcast with type 513 and a
					// message asking the user to log in again; other types are skipped.
					switch (msgType) {
					case 671:
						Intent intentAlarm = new Intent("com.draranex.pocketoffice.broadcast.alarm");
						intentAlarm.putExtra("type", 513);
						intentAlarm.putExtra("msg", "您的帐号在别处登录，请重新登录！");
						sendBroadcast(intentAlarm);
						break;
					}
				}
			}
			// Runs for every result, so the next start command can pull again and the device is
			// allowed to sleep.
			idle = true;
			releaseWakeLock();
		}

		@Override
		protected MsgChargeDomain doInBackground(String... params) {
			return fetchMessages(params);
		}

		@Override
		protected void onPostExecute(MsgChargeDomain t) {
			handleResult(t);
		}
	}
}
