/*
 * Binds a user to the device registration on the server and records the binding locally. Each
 * start command reads uid, cid and classStack from the intent and builds a BindTask, but only runs
 * it when no earlier task is still pending. The task's result is posted as message 266 to
 * ServiceHandler, which calls finishBinding to save the server record or abort to stop the
 * service. The registration is loaded once in onCreate, so a missing registration makes every
 * start command stop the service at once.
 */
package com.draranex.pocketoffice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.draranex.pocketoffice.domain.http.HttpBase;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.tools.AsyncTaskBase;
import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;

import java.lang.ref.WeakReference;

public class BingdingUCIDService extends Service {
	private String uid;
	private String cid;
	private String classStack;
	private String registrationId;
	/**
	 * True while no bind task is pending; it goes false just before execute and back to true in
	 * deliverResult, so a start command arriving meanwhile builds a task that never runs.
	 */
	private boolean idle = true;
	private LogHelper logger;
	/**
	 * Built during field initialisation with the no-argument Handler constructor, so it posts to
	 * the looper of the thread that creates the service, which for an Android service is the main
	 * thread.
	 */
	private Handler handler = new ServiceHandler(this);
	private RegistrationInfo registrationInfo;
	private DataManager ucidManager;
	String loginStatus;
	private final String tag = "BingdingUCIDService";
	private Context context;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Read only here, so a registration saved after the service was created is not seen until
		// a new instance is created.
		registrationInfo = RegistrationStore.loadRegistration(context);
		ucidManager = DataManager.getInstance(context);
		logger = LogHelper.getInstance(context);
		logger.logInfo(tag ,"BingdingUCIDService onCreate");
	}

	@Override
	public void onDestroy() {
		logger.logInfo(tag ,"BingdingUCIDService onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.logInfo(tag ,"BingdingUCIDService onStartCommand");
		if (registrationInfo == null) {
			abort();
			return super.onStartCommand(intent, flags, startId);
		}
		// Taken fresh from the cached registration on each start, while uid and cid come from the
		// intent.
		registrationId = registrationInfo.getRegistrationId();
		// With a null intent, such as a sticky restart, uid, cid and classStack keep whatever the
		// previous start set, or stay null on a fresh instance.
		if (intent != null ){
			uid = intent.getStringExtra("uid");
			cid = intent.getStringExtra("cid");
			classStack = intent.getStringExtra("classStack");
			// The prefix is added on every start that has an intent; for example, extra "Main"
			// gives "BingdingUCIDService-Main", and a missing extra gives
			// "BingdingUCIDService-null".
			classStack ="BingdingUCIDService-"+classStack;
		}
		BindTask bingdingUcidTask = new BindTask(uid, cid, registrationId);
		if (idle ) {
			idle = false;
			bingdingUcidTask.execute("");
		}
		return super.onStartCommand(intent, flags, startId);
	}
		
	private class BindTask extends AsyncTaskBase< String, Integer, HttpBase> {
		String uid;
		String cid;
		String registrationId;
		HttpBase result;
		public BindTask(String uid,String cid,String registrationId) {
			super();
			this.uid = uid;
			this.cid = cid;
			this.registrationId = registrationId;
		}
		
		
		protected HttpBase fetchBinding(String... params) {
			// The result is handed on as is; the handler finishes the binding only for code 200.
			result = PocketOfficeApi.bindUser(uid, cid, registrationId, context,classStack);
			return result;
		}

		/**
		 * When the task was cancelled, nothing is posted and idle stays false.
		 */
		protected void deliverResult(HttpBase t) {
			super.onPostExecute(t);
			if (!isCancelled()) {
				idle = true;
				Message msg = handler.obtainMessage();
				msg.obj = t;
				msg.what = 266;
				// Drops any 266 still queued, so the handler acts only on the newest result.
				handler.removeMessages(266);
				handler.sendMessage(msg);			
				
			}
		}

		@Override
		protected HttpBase doInBackground(String... params) {
			return fetchBinding(params);
		}

		@Override
		protected void onPostExecute(HttpBase t) {
			deliverResult(t);
		}
		
	}
	
	/**
	 * Message 266 with code 200 finishes the binding; anything else only stops the service.
	 * Nothing runs once the service has been collected.
	 */
	private static class ServiceHandler extends Handler {
		//防止内存泄露需要采用弱引用
		private WeakReference<BingdingUCIDService> serviceRef;
		public ServiceHandler(BingdingUCIDService service) {
			super();
			serviceRef = new WeakReference<BingdingUCIDService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null here means the service was collected, and the message is dropped.
			BingdingUCIDService service = serviceRef.get();
			if (service != null) {
				switch (msg.what) {
				case 266:
					if (msg.obj != null && ((HttpBase) msg.obj).code == 200)
						service.finishBinding();
					else
						service.abort();
					break;
				default:
					service.abort();
					break;
				}
			}
		}

	}
	/**
	 * Saves the server city stored for uid together with binding status "1", then stops the
	 * service.
	 */
	private void finishBinding(){
		//保存绑定数据
		loginStatus = ucidManager.getServerCity(uid);
		ucidManager.saveServerRecord(loginStatus, "1", uid);
		logger.logInfo(tag ,"loginStatu: " +loginStatus+"   bindingStatu: 1");
		stopSelf();
	}
	private void abort(){
		stopSelf();
	}
}
