/*
 * Handles the call requests the app sends as started-service Intents: each command reloads the
 * saved registration, picks a branch by Intent action and runs the network call on a new thread.
 * Every result, success or failure, goes through handleResponse, which parses the JSON reply into
 * a CallHttpResponseDomain and broadcasts it within the app package, apart from two codes that
 * raise an alarm broadcast instead. Control actions depend on callOptions left by an earlier
 * START_CALL or RELEASE_CALL on the same instance. Status polling loops between startPolling,
 * ServiceHandler and schedulePoll every pollIntervalMillis until polling is cleared.
 */
package com.draranex.pocketoffice.dial.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.draranex.pocketoffice.app.PofficeApp;
import com.draranex.pocketoffice.dial.domain.CallHttpResponseDomain;
import com.draranex.pocketoffice.dial.domain.CallOptionsDomain;
import com.draranex.pocketoffice.dial.domain.ControlOptionsDomain;
import com.draranex.pocketoffice.dial.domain.StatusDomain;
import com.draranex.pocketoffice.domain.http.HttpBase;
import com.draranex.pocketoffice.domain.http.OPDomain;
import com.draranex.pocketoffice.network.PocketOfficeApi;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 处理通话相关请求的服务
 */
public class CallService extends Service {

	private PendingIntent alarmIntent = null;
	private Context appContext;

	/**
	 * Set by START_CALL and RELEASE_CALL and kept across commands; every control action needs it
	 * non-null and reports under its sid.
	 */
	private CallOptionsDomain callOptions = null;
	private ControlOptionsDomain controlOptions = null;
	/**
	 * The sid used by GET_STATUS and by every poll tick; only START_GET_STATUS assigns it.
	 */
	private String statusSid = null;
	/**
	 * Reloaded from the stored registration on every command; each poll tick sends this value.
	 */
	private String token = null;
	private RegistrationInfo registrationInfo;
	private String apiVersion = null;
	private String option = null;
	
	/**
	 * Guard for the poll loop: startPolling and stopPolling act only when it changes, and
	 * schedulePoll posts nothing once it is false.
	 */
	private boolean polling = false;
	private long pollIntervalMillis = 3000L;
	
	/**
	 * Created with the service object, so it uses that thread's looper, the main thread for
	 * services; poll ticks run there while each request runs on its own thread.
	 */
	Handler handler = new ServiceHandler(this);

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		Log.d("CallService", "onCreate --> Exit");
	}

	/**
	 * A null Intent skips all work; otherwise registration, token, apiVersion "1.0" and option "1"
	 * are reset before dispatch, so option differs from "1" only for the record and mute actions,
	 * which read it from the extra.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("CallService", "onStart enter >>>");
		if (intent != null) {
			registrationInfo = RegistrationStore.loadRegistration(appContext);
			token = registrationInfo != null ? registrationInfo.getToken() : null;
			apiVersion = "1.0";
			option = "1";
			String action = intent.getAction();
			// A missing options extra or registration is reported as a type 0 result:
			// handleResponse cannot parse null and broadcasts code -1.
			if ("com.draranex.pocketoffice.action.START_CALL".equals(action)) {
				callOptions = (CallOptionsDomain) intent.getSerializableExtra("options");// 获得calloptions的数据

				if (callOptions != null && registrationInfo != null) {
					startCall(callOptions, registrationInfo);
				} else {
					handleResponse(null, null, 0);
				}

			}
			else if ("com.draranex.pocketoffice.action.RELEASE_CALL".equals(action)) {
				// Release goes through the same startCall path, the difference being carried in
				// callOptions.action; afterwards any alarm held in alarmIntent is cancelled.
				callOptions = (CallOptionsDomain) intent.getSerializableExtra("options");// 获得calloptions的数据

				if (callOptions != null && registrationInfo != null) {
					startCall(callOptions, registrationInfo);
				} else {
					handleResponse(null, null, 0);
				}

				cancelAlarm(appContext, alarmIntent);

			}
			else if ("com.draranex.pocketoffice.action.GET_STATUS".equals(action)) {
				System.out.println("getStringExtra sid:"+intent.getStringExtra("sid"));
				// Uses the sid saved by START_GET_STATUS together with the token from this Intent
				// rather than the stored token; the sid extra is only printed.
				requestStatus(statusSid, intent.getStringExtra("token"));

			} else if ("com.draranex.pocketoffice.action.CONTROL_CALL".equals(action)) {
				controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");// 获得controloptions的数据

				// Control actions also need callOptions from an earlier start or release on this
				// instance; without it a type 1 error is broadcast.
				if (callOptions != null && controlOptions != null && registrationInfo != null) {
					controlCall(controlOptions, registrationInfo);
				} else {
					handleResponse(null, null, 1);
				}
			} else if ("com.draranex.pocketoffice.action.CONTROL_PLAYPARTYCOUNT".equals(action)) {
				controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");// 获得controloptions的数据

				if (callOptions != null && controlOptions != null && registrationInfo != null) {
					controlPlayPartyCount(controlOptions, registrationInfo, apiVersion);
				} else {
					handleResponse(null, null, 1);
				}

			}else if ("com.draranex.pocketoffice.action.CONTROL_SETCONFRECORD".equals(action)) {
				controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");// 获得controloptions的数据
				// Replaces the default option "1" for this command only.
				option = intent.getStringExtra("option");
				if (callOptions != null && controlOptions != null && registrationInfo != null) {
					controlSetConfRecord(controlOptions, registrationInfo, apiVersion, option);
				} else {
					handleResponse(null, null, 1);
				}

			}else if("com.draranex.pocketoffice.action.CONTROL_SETCONFMUTE".equals(action)){
				controlOptions  = (ControlOptionsDomain) intent.getSerializableExtra("options");// 获得controloptions的数据
				option = intent.getStringExtra("option");
				if (callOptions != null && controlOptions != null && registrationInfo != null) {
					setConfMute(controlOptions, registrationInfo, apiVersion, option);
				}else {
					handleResponse(null, null, 1);
				}
			}
			
			else if("com.draranex.pocketoffice.action.CONTROL_HANGUPMEMBER".equals(action)){
				controlOptions  = (ControlOptionsDomain) intent.getSerializableExtra("options");// 获得controloptions的数据
				
				if (callOptions != null && controlOptions != null && registrationInfo != null) {
					hangupMembers(controlOptions, registrationInfo, apiVersion);
				}else {
					handleResponse(null, null, 1);
				}
			}
			
			else if("com.draranex.pocketoffice.action.CONTROL_CALLOFFLINEMEMBER".equals(action)){
				controlOptions  = (ControlOptionsDomain) intent.getSerializableExtra("options");// 获得controloptions的数据
				
				if (callOptions != null && controlOptions != null && registrationInfo != null) {
					callOfflineMembers(controlOptions, registrationInfo, apiVersion);
				}else {
					handleResponse(null, null, 1);
				}
			}
			else if ("com.draranex.pocketoffice.action.START_GET_STATUS".equals(action)) {
				// Without a stored registration the request is ignored and no loop starts.
				if (registrationInfo != null) {
						statusSid = intent.getStringExtra("sid");
						startPolling();
				}
			} else if ("com.draranex.pocketoffice.action.STOP_GET_STATUS".equals(action)) {
				stopPolling();
			}
		}

		// The service asks to stop after each command; onDestroy clears polling, and schedulePoll
		// posts nothing once polling is false.
		this.stopSelf();
		return START_STICKY;
	}

	// cancel a alarm
	private void cancelAlarm(Context context, PendingIntent alarmIntent) {
		// A null PendingIntent leaves every alarm untouched.
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmIntent != null) {
			alarmMgr.cancel(alarmIntent);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		cancelAlarm(appContext, alarmIntent);
		Log.d("CallService", "onUnbind --> Exit");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		polling = false;
		super.onDestroy();
		Log.d("CallService", "onDestroy exit");
	}

	/**
	 * start call for caller
	 */
	private void startCall(final CallOptionsDomain callOptions, final RegistrationInfo info) {
		// Runs makeCall off the main thread; whatever string comes back goes to handleResponse
		// with type 0 under callOptions.sid.
		new Thread() {
			@Override
			public void run() {
					String response = PocketOfficeApi.makeCall(info.getAccount(),info.getToken(), callOptions.action, callOptions.callee, callOptions.sid,callOptions.dial_back);
					handleResponse(response, callOptions.sid, 0);
				}
		}.start();
	}

	/**
	 * control call
	 */
	private void controlCall(final ControlOptionsDomain options, final RegistrationInfo info) {
		// Builds a body such as {"sid":..., "token":..., "opList":[{"phone":callee,"op":control}]}
		// with a single op; a JSONException is reported as a type 1 error, while any other
		// exception is only printed and nothing is broadcast.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject paramsObject = new JSONObject();
					JSONArray controlParamsList = new JSONArray();
					JSONObject jsonControlParams = new JSONObject();

					paramsObject.put("sid", options.sid);
					paramsObject.put("token", info.getToken());
					jsonControlParams.put("phone", options.callee);
					jsonControlParams.put("op", options.control);

					controlParamsList.put(jsonControlParams);
					paramsObject.put("opList", controlParamsList);

					Log.d("CallService", "CONTROL JSON:" + controlParamsList.toString());

					String response = PocketOfficeApi.getCallControl(paramsObject.toString());

					// Tagged with callOptions.sid, the call's sid, rather than options.sid.
					handleResponse(response, callOptions.sid, 1);

				} catch (JSONException e) {
					e.printStackTrace();
					handleResponse(null, callOptions.sid, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Calls getPlayPartyCount with the token, the control sid and apiVersion; the reply is
	 * reported as type 1 under callOptions.sid, and exceptions are only printed.
	 */
	private void controlPlayPartyCount(final ControlOptionsDomain options, final RegistrationInfo info,
			final String apiVersion) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = PocketOfficeApi.getPlayPartyCount(info.getToken(), options.sid, apiVersion);
					handleResponse(response, callOptions.sid, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Same flow as controlPlayPartyCount, also passing the option string read from the Intent.
	 */
	private void controlSetConfRecord(final ControlOptionsDomain options, final RegistrationInfo info,
			final String apiVersion,final String option) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = PocketOfficeApi.setConfRecord(info.getToken(), options.sid, apiVersion,option);
					handleResponse(response, callOptions.sid, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 获取状态请求
	 */
	private void requestStatus(final String status_sid, final String status_token) {
		// Sends sid and token as a map and reports the reply as type 2; GET_STATUS and every poll
		// tick come through here, each starting its own thread.
		new Thread(){
			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("sid", status_sid);
				paramsMap.put("token", status_token);
				String response = PocketOfficeApi.getCallStatus(paramsMap);
				handleResponse(response, status_sid, 2);
			}
		}.start();
	}
	
	/**
	 * Starts the loop by sending message 10, which ServiceHandler turns into schedulePoll; a
	 * second call while polling does nothing, so only one loop runs.
	 */
	private void startPolling() {
		if (!polling) {
			polling = true;
			handler.sendEmptyMessage(10);
		}
	}
	
	/**
	 * Removes queued message 10; a runnable already posted by schedulePoll still runs once, but
	 * the message it sends finds polling false and schedules nothing.
	 */
	private void stopPolling() {
		if (polling) {
			polling = false;
			handler.removeMessages(10);				
		}
	}
	
	private void hangupMembers(final ControlOptionsDomain options, final RegistrationInfo info,
			final String apiVersion) {
		
		// Wraps the single callee and control code into a one-element OPDomain list, with control
		// turned into a string, before the thread starts.
		final List<OPDomain> opList = new ArrayList<OPDomain>();
		OPDomain controlParamsList = new OPDomain();
		controlParamsList.phone = options.callee;
		controlParamsList.op = options.control+"";
		opList.add(controlParamsList);
		
		new Thread(){
			@Override
			public void run() {
				try {
					
					String response = PocketOfficeApi.hangUpMember(info.getToken(), options.sid, apiVersion,opList);
					handleResponse(response, callOptions.sid, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void setConfMute(final ControlOptionsDomain options, final RegistrationInfo info,
			final String apiVersion,final String option) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = PocketOfficeApi.setConfMute(info.getToken(), options.sid, apiVersion, option);
					System.out.println("############################"+response);
					// Type 3 is used only here, so receivers can tell mute replies apart.
					handleResponse(response, callOptions.sid, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void schedulePoll() {
		// Each tick waits pollIntervalMillis, 3000 ms, sends a status request, then sends message
		// 10 so the handler calls this method again; while polling stays true a request goes out
		// about every 3 seconds.
		if (polling) {			
			handler.postDelayed(new Runnable() {		
				@Override
				public void run() {
					requestStatus(statusSid, token);
					handler.sendEmptyMessage(10);	
				}
			}, pollIntervalMillis);			
		}
	}
	private void callOfflineMembers(final ControlOptionsDomain options, final RegistrationInfo info,
			final String apiVersion) {
		// Splits callee on commas into one op per number, all with the same control code:
		// "1001,1002" yields two entries, and an empty callee still yields one entry with an empty
		// phone.
		String[] offlineNums = options.callee.split(",");
		
		final List<OPDomain> opList = new ArrayList<OPDomain>();
		for(int i=0;i<offlineNums.length;i++){
			OPDomain controlParamsList = new OPDomain();
			controlParamsList.phone = offlineNums[i];
			controlParamsList.op = options.control+"";
			opList.add(controlParamsList);
		}
		
		new Thread(){
			@Override
			public void run() {
				try {
					
					String response = PocketOfficeApi.callOfflineMember(info.getToken(), options.sid, apiVersion, opList);
					handleResponse(response, callOptions.sid, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * handle every response from http server then broadcast handled response.
	 * 
	 * @param response
	 * @param sid
	 * @param type
	 */
	public void handleResponse(String response, String sid, int type) {
		// Called from worker threads as well as from onStartCommand; the reply is turned into one
		// broadcast.
		System.out.println("http resp:" + response);
		CallHttpResponseDomain callResp;
		// A null response, a reply that is not a JSON object or a non-numeric code makes this
		// throw, and the catch turns it into code -1 with a fixed message.
		try {
			JSONObject responseJson = new JSONObject(response);

			// code and msg fall back to -1 and a fixed message when the reply lacks them.
			int intCode = -1;
			String strMsg = "\u672a\u77e5\u9519\u8bef";

			if (responseJson.has("code"))
				intCode = Integer.valueOf(responseJson.getString("code"));
			if (responseJson.has("msg"))
				strMsg = responseJson.getString("msg");

			// Code 2000 re-parses the whole reply with Gson and broadcasts its packageInfo as
			// alarm type 514; the return skips the usual response broadcast.
			if (intCode==2000) {
				HttpBase httpBase = new Gson().fromJson(response, HttpBase.class);
				Intent intent = new Intent();
				intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
				intent.putExtra("type", 514);
				intent.putExtra("model", httpBase.packageInfo);
				PofficeApp.getAppContext().sendBroadcast(intent);
				return;
			}

			// Code 906 likewise broadcasts alarm type 520 with a fixed message and returns without
			// the response broadcast.
			if (intCode == 906) {// 需要重置初始密码
				
	            Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
                intent.putExtra("type",520);
                intent.putExtra("msg", "\u60a8\u6b63\u4f7f\u7528\u521d\u59cb\u5bc6\u7801\u8fdb\u884c\u64cd\u4f5c\uff0c\u8bf7\u91cd\u7f6e\u5bc6\u7801\uff01");
                PofficeApp.getAppContext().sendBroadcast(intent);
	            return;
			}
			
			// Carries the type passed in: 0 for start or release, 1 for control actions, 2 for
			// status, 3 for mute.
			callResp = new CallHttpResponseDomain(intCode, strMsg, sid, type);

			// Only the presence of sid in the reply is checked; the stored value is the sid
			// argument.
			if (responseJson.has("sid"))
				callResp.setSid(sid);

			if (responseJson.has("statusList")) {

				// Every entry needs phone and status, or the whole reply becomes the -1 error;
				// hangupWay defaults to 0 when absent.
				JSONArray statusArray = responseJson.getJSONArray("statusList");
				int ncount = statusArray.length();
				List<StatusDomain> statusList = new ArrayList<StatusDomain>(ncount);
				for (int iCount = 0; iCount < ncount; iCount++) {
					JSONObject statusJson = statusArray.getJSONObject(iCount);
					String phone_status = statusJson.getString("phone");
					int status_status = statusJson.getInt("status");
					int hangupWay = 0;
					if(statusJson.has("hangupWay")){
						hangupWay = statusJson.getInt("hangupWay");
					}
					StatusDomain mStatus = new StatusDomain(phone_status, status_status,hangupWay);
					statusList.add(mStatus);
				}
				callResp.addStatusList(statusList);
			}

			if (responseJson.has("timestamp"))
				callResp.setTimestamp(responseJson.getString("timestamp"));
		} catch (Exception e) {
			e.printStackTrace();
			callResp = new CallHttpResponseDomain(-1, "\u672a\u77e5\u9519\u8bef", sid, type);
		}

		// Checked after parsing, so these exact replies, which fail object parsing, replace the
		// catch result with code -1 and their own message.
		if ("-2".equals(response)) {// 网络错误
			callResp = new CallHttpResponseDomain(-1, "\u7f51\u7edc\u9519\u8bef", sid, type);
		} else if ("-1".equals(response)) {// 网络超时
			callResp = new CallHttpResponseDomain(-1, "\u7f51\u7edc\u8d85\u65f6", sid, type);
		}


		Intent responseIntent = new Intent();
		// setPackage limits delivery to receivers inside this app.
		responseIntent.setAction("action.iq.receiver");
		responseIntent.putExtra("httpResponse", callResp);
		responseIntent.setPackage(appContext.getPackageName());
		appContext.sendBroadcast(responseIntent);
	}

	/**
	 * Static with a weak reference, so queued messages do not keep the service alive; once the
	 * service is collected, messages are dropped.
	 */
	private static class ServiceHandler extends Handler {

		private WeakReference<CallService> serviceRef;

		public ServiceHandler(CallService service) {
			serviceRef = new WeakReference<CallService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CallService service = serviceRef.get();
			if (service != null) {
				switch (msg.what) {
				// Message 10 is the poll tick sent by startPolling and by each scheduled poll.
				case 10:
					service.schedulePoll();
					break;
				default:
					break;
				}
			}

		}
	}
}
