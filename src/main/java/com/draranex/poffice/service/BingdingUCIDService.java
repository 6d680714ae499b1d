/*
 * Service that runs one binding task per instance from the uid and cid in its start intent
 * together with the stored registration id. onCreate loads the registration info, store and logger
 * that onStartCommand and finishBinding need; when no registration exists the service stops
 * itself. finishBinding records binding status "1" with the current login status for the uid and
 * stops the service.
 */
package com.draranex.poffice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.draranex.poffice.data.store.BindingStatusStore;
import com.draranex.poffice.tools.LogHelper;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;

public class BingdingUCIDService extends Service {

	/**
	 * Cleared by the first onStartCommand that gets past the registration check, so later start
	 * requests to the same instance do not launch another task.
	 */
	boolean pending = true;
	String loginStatus;
	private String uid;
	private String cid;
	private String registrationId;
	private final String tag = "BingdingUCIDService";
	Context context;
	private RegistrationInfo registrationInfo;
	private LogHelper logger;
	private BindingStatusStore bindingStore;
	String classStack;
	Handler handler = new BindingHandler(this);

	final void finishBinding() {
		bindingStore.saveBindingStatus(loginStatus, "1", uid);
		logger.logInfo(tag, "loginStatu: " + loginStatus + "   " + "bindingStatu: " + "1");
		stopSelf();
	}

	final void abortBinding() {
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		registrationInfo = RegistrationManager.getRegistrationInfo(context);
		bindingStore = BindingStatusStore.getInstance(context);
		logger = LogHelper.getInstance(context);
		logger.logInfo(tag, "BingdingUCIDService onCreate");
	}

	@Override
	public void onDestroy() {
		logger.logInfo(tag, "BingdingUCIDService onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.logInfo(tag, "BingdingUCIDService onStartCommand");
		if (registrationInfo == null) {
			abortBinding();
			return super.onStartCommand(intent, flags, startId);
		}
		registrationId = registrationInfo.getRegistrationId();
		// The default return value lets the system restart the service with a null intent; uid and
		// cid then keep their earlier values.
		if (intent != null) {
			uid = intent.getStringExtra("uid");
			cid = intent.getStringExtra("cid");
			classStack = intent.getStringExtra("classStack");
			// Prefixes the caller's value with the tag, so "Main" becomes
			// "BingdingUCIDService-Main" and a missing extra gives "BingdingUCIDService-null".
			classStack = tag + "-" + classStack;
		}
		BindingTask task = new BindingTask(this, uid, cid, registrationId);
		if (pending) {
			pending = false;
			task.execute("");
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
