/*
 * Runs a PullMessageTask that pulls messages for the device's registration id when the service is
 * started with the PullMessage action, and holds a partial wake lock while it runs. Each non-null
 * start intent refreshes the context, the account helper, the registration id, the activity
 * manager and the package name. It then reads the MSG_ID and MSG_TYPE extras, defaulting each to
 * "0". The ready flag admits one task at a time and is cleared before the task starts. The flag
 * and releaseWakeLock are package-visible, so other classes in this package can reset the flag and
 * drop the lock.
 */
package com.draranex.poffice.running.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.draranex.poffice.core.AccountHelper;
import com.draranex.poffice.tools.registration.RegistrationHelper;
import com.draranex.poffice.tools.registration.RegistrationInfo;

public class PullMessageService extends Service {

	private String appPackage;
	private ActivityManager activityManager;
	private RegistrationInfo registrationInfo;
	private String registrationId;
	private Context appContext;
	PowerManager.WakeLock wakeLock;
	AccountHelper accountHelper;
	
	/** 是否可操作 */
	boolean ready = true;
	/** Handler信息处理 */
	protected Handler handler;
	
	public PullMessageService() {
		// The handler is created in the constructor and receives this service.
		handler = new PullMessageHandler(this);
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
		Intent service = new Intent(this, com.draranex.poffice.running.service.PullMessageService.class);
		// Stopping the service starts it again. The restart intent has no action, so
		// onStartCommand returns at the action check without pulling.
		startService(service);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Android passes a null intent when it restarts a sticky service. Returning START_STICKY
		// keeps that restart behaviour and skips all setup.
		if (intent == null) { return Service.START_STICKY; }
		
		appContext = this.getApplicationContext();
		accountHelper = AccountHelper.getInstance(appContext);
		
		// 获取注册信息
		registrationInfo = RegistrationHelper.getRegistrationInfo(appContext);
		
		// 获取注册号
		if (registrationInfo != null) {
			// With no registration info, registrationId keeps its earlier value, which is null on
			// the first start, and is passed to the task as it is.
			registrationId = registrationInfo.getRegistrationId();
		}
		
		/* 获取ActivityManager */
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		appPackage = getPackageName();
		
		if (intent == null 
			|| !PullMessage.equals(intent.getAction())) {
			return super.onStartCommand(intent, flags, startId);
		}
		
		String msgId = "0";
		String msgType = "0";
		if (intent != null) {
			msgId = intent.getStringExtra("MSG_ID");
			msgType = intent.getStringExtra("MSG_TYPE");
		}
		
		// getStringExtra returns null for an absent extra, so the id and type fall back to "0".
		if (msgId == null) { msgId = "0"; }
		if (msgType == null) { msgType = "0"; }
		
		/* 启动拉取消息的任务 */
		PullMessageTask task = new PullMessageTask(this, registrationId, msgType, msgId);
		if (ready) {
			ready = false;
			// A new lock is created only when none is stored. releaseWakeLock sets the field to
			// null, so the next pull acquires a fresh lock. ON_AFTER_RELEASE resets the screen
			// timeout when the lock is released.
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, PullMessage);
				if (wakeLock != null) {
					wakeLock.acquire();
				}
			}
			
			task.execute("");
			System.out.println("####################################################");
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/** 释放唤醒锁 */
	void releaseWakeLock() {
		// Releasing a lock that is not held throws, so the release runs only when isHeld is true.
		if (wakeLock != null && wakeLock.isHeld()) {
			Log.i(PullMessage, "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	/**
	 * The action string is also used as the wake lock tag and the log tag.
	 */
	static final String PullMessage = "com.draranex.pocketoffice.action.PullMessage";
	
	
}
