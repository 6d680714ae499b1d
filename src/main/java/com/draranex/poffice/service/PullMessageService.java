/*
 * Service that runs a message pull task while holding a partial wake lock, driven by the pull
 * action intent and its MSG_ID and MSG_TYPE extras. Each start reloads the registration info, but
 * only the first matching start on an instance launches the task, since started is then cleared.
 * When destroyed it starts itself again with a plain intent.
 */
package com.draranex.poffice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;

public class PullMessageService extends Service {
	boolean started = true;
	private RegistrationInfo registrationInfo;
	private String registrationId;
	Context context;

	private PowerManager.WakeLock wakeLock;

	/**
	 * Creates and acquires a lock only when the field is empty, so repeated calls never stack;
	 * acquire has no timeout, so the lock stays held until releaseWakeLock.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
							"com.draranex.pocketoffice.action.PullMessage");
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}
	}

	/**
	 * Clears the field after releasing so a later acquireWakeLock creates a new lock.
	 */
	final void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The restart intent has no action, so the new start only reloads registration and runs no
		// task; context comes from onStartCommand.
		Intent intent = new Intent(context, PullMessageService.class);
		startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = getApplicationContext();
		registrationInfo = RegistrationManager.getRegistrationInfo(context);
		// Without registration, registrationId keeps its previous value, which is null on a fresh
		// instance.
		if (registrationInfo != null) {
			registrationId = registrationInfo.getRegistrationId();
		}
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("com.draranex.pocketoffice.action.PullMessage")) {
			String id = intent.getStringExtra("MSG_ID");
			String msgType = intent.getStringExtra("MSG_TYPE");
			// Missing extras default to "0", as when the network receiver starts a pull without
			// them.
			if (id == null) {
				id = "0";
			}
			if (msgType == null) {
				msgType = "0";
			}
			PullMessageTask task = new PullMessageTask(this, registrationId,
					msgType, id);
			if (started) {
				started = false;
				// 获取消息期间持有唤醒锁
				acquireWakeLock();
				task.execute("");
				System.out
						.println("####################################################");
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
