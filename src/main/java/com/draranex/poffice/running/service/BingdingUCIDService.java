/*
 * Runs one UcidBindingTask with the uid and cid from the start intent and the device's
 * registration id. onCreate loads the registration info, the call log DAO and the logger.
 * onStartCommand stops the service when there is no registration info. Otherwise it copies the
 * extras into fields and runs the task only while bindingStarted is true. It clears that flag
 * before running, so later start commands build a task but do not run it until something sets the
 * flag back to true.
 */
package com.draranex.poffice.running.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.draranex.poffice.dbdao.CallLogDao;
import com.draranex.poffice.tools.LogHelper;
import com.draranex.poffice.tools.registration.RegistrationHelper;
import com.draranex.poffice.tools.registration.RegistrationInfo;

/**
 * 用 uid、cid 和注册号启动绑定任务的服务，同一时间只执行一个任务
 */
public class BingdingUCIDService extends Service {
	
	CallLogDao dbHelper;
	Context context;
	Handler handler;
	private RegistrationInfo registrationInfo;
	LogHelper logHelper;
	private final String logTag = "BingdingUCIDService";
	private String registrationId;
	String uid;
	private String cid;
	String classStack;
	String classTag;

	public BingdingUCIDService() {
		// The handler is built in the constructor, so it exists before onCreate runs, and it
		// receives this service.
		handler = new UcidHandler(this);
	}
	
	/**
	 * 永远不允许绑定此服务
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
		
		// 获取注册信息
		registrationInfo = RegistrationHelper.getRegistrationInfo(context);
		
		dbHelper = CallLogDao.getInstance(context);
		logHelper = LogHelper.getInstance(context);
		
		logHelper.log(logTag, "BingdingUCIDService onCreate");
	}
	
	@Override
	public void onDestroy() {
		logHelper.log(logTag, "BingdingUCIDService onDestroy");
		
		super.onDestroy();
	}
	
	/** 是否可以开始绑定 */
	boolean bindingStarted = true;
	/** 启动标志 */
	final Integer startFlag = 1;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logHelper.log(logTag, "BingdingUCIDService onStartCommand");
		
		// 获取注册号
		if (registrationInfo == null) {
			// Without registration info there is no registration id to bind, so the service stops
			// itself and ignores the intent extras.
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		registrationId = registrationInfo.getRegistrationId();
		
		// A null intent leaves uid, cid and classStack with the values from the previous start.
		if (intent != null) {
			uid = intent.getStringExtra("uid");
			cid = intent.getStringExtra("cid");
			classStack = intent.getStringExtra("classStack");
			// When the extra is missing, string concatenation gives "BingdingUCIDService-null".
			classStack = logTag + "-" + classStack;
		}
		/* 启动绑定任务 */
		UcidBindingTask task = new UcidBindingTask(this,uid,cid,registrationId);
		// Clearing the flag before execute means a second start command does not run a second
		// task, and the task built above is discarded.
		if (bindingStarted) {
			bindingStarted = false;
			task.execute("");
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
}
