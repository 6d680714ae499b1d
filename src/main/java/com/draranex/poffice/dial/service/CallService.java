/*
 * Carries out call and conference requests. onStartCommand picks one action from the intent,
 * checks the stored options and the registration data, and starts a background task for that
 * action. Results come back through onHttpResponse, which turns the server JSON into a
 * CallHttpResponseDomain and broadcasts it, or sends an app-wide alarm broadcast for codes 2000
 * and 906. callOptions, controlOptions, sid, version and option live in fields across commands for
 * as long as this instance exists. Status polling depends on the polling flag, handler message 10
 * and scheduleStatusPoll.
 */
package com.draranex.poffice.dial.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.draranex.poffice.app.PofficeApp;
import com.draranex.poffice.dial.domain.CallHttpResponseDomain;
import com.draranex.poffice.dial.domain.CallOptionsDomain;
import com.draranex.poffice.dial.domain.ControlOptionsDomain;
import com.draranex.poffice.dial.domain.StatusDomain;
import com.draranex.poffice.domain.http.HttpBase;
import com.draranex.poffice.domain.http.OPDomain;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationInfoLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Started service with no binding, since onBind returns null. Each start command handles one
 * action and then calls stopSelf unless status polling is active.
 */
public class CallService extends Service {

	/**
	 * Set by the last START_CALL or RELEASE_CALL. Every control action requires it to be non-null,
	 * so a control command that reaches a fresh instance gets the type 1 failure broadcast.
	 */
	CallOptionsDomain callOptions = null;
	private ControlOptionsDomain controlOptions = null;
	private PendingIntent alarmIntent = null;

	/**
	 * Set from the START_GET_STATUS intent. It is package-private, so classes in the same package
	 * can read it.
	 */
	String sid = null;
	String token = null;
	private String version = null;
	private String option = null;

	// 状态轮询任务是否处于活动状态
	private boolean polling = false;
	// 状态轮询间隔（毫秒）
	private long pollIntervalMs = 3000L;

	private RegistrationInfo registrationInfo;
	private Context context;

	/**
	 * startPolling sends message 10 to this handler, and stopPolling removes any queued message
	 * 10.
	 */
	Handler handler = new StatusHandler(this);

	/**
	 * The guard means a repeated START_GET_STATUS during polling only updates sid and queues no
	 * second message 10.
	 */
	private void startPolling() {
		if (!polling) {
			polling = true;
			handler.sendEmptyMessage(10);
		}
	}

	/**
	 * A null alarmIntent is skipped, so the call does nothing until an alarm intent has been
	 * stored.
	 */
	private void cancelAlarm(Context context, PendingIntent alarmIntent) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
		}
	}

	/**
	 * <pre>
	 * 发起呼叫
	 * </pre>
	 */
	private void startCall(CallOptionsDomain options, RegistrationInfo registrationInfo) {
		StartCallTask startCallTask = new StartCallTask(this, registrationInfo, options, options);
		startCallTask.start();
	}

	/**
	 * <pre>
	 * 控制呼叫
	 * </pre>
	 */
	private void controlCall(ControlOptionsDomain options, RegistrationInfo registrationInfo) {
		ControlCallTask controlCallTask = new ControlCallTask(this, options, registrationInfo);
		controlCallTask.start();
	}

	/**
	 * <pre>
	 * 控制会议播放人数
	 * </pre>
	 */
	private void controlPlayPartyCount(ControlOptionsDomain options, RegistrationInfo registrationInfo, String version) {
		ControlPlayPartyCountTask controlCallTask = new ControlPlayPartyCountTask(this, registrationInfo, options, version);
		controlCallTask.start();
	}

	/**
	 * <pre>
	 * 设置会议是否录音
	 * </pre>
	 */
	private void controlSetConfRecord(ControlOptionsDomain options, RegistrationInfo registrationInfo, String version, String option) {
		ControlSetConfRecordTask controlSetConfRecordTask = new ControlSetConfRecordTask(this, registrationInfo, options, version, option);
		controlSetConfRecordTask.start();
	}

	/**
	 * <pre>
	 * 获取呼叫状态
	 * </pre>
	 */
	private void getStatus(String sid, String token) {
		GetStatusTask task = new GetStatusTask(this, sid, token);
		task.start();
	}

	private void stopPolling() {
		if (polling) {
			polling = false;
			handler.removeMessages(10);
		}
	}

	/**
	 * <pre>
	 * 挂断会议成员
	 * </pre>
	 */
	private void hangupMember(ControlOptionsDomain options, RegistrationInfo registrationInfo, String version) {
		// Builds a one-element member list. op is the control value written as a decimal string,
		// for example control 3 gives "3".
		List<OPDomain> member = new ArrayList<OPDomain>();
		OPDomain op = new OPDomain();
		op.phone = options.callee;
		op.op = options.control + "";
		member.add(op);
		HangupMemberTask task = new HangupMemberTask(this, registrationInfo, options, version, member);
		task.start();
	}

	/**
	 * <pre>
	 * 设置会议是否静音
	 * </pre>
	 */
	private void controlSetConfMute(ControlOptionsDomain options, RegistrationInfo registrationInfo, String version, String option) {
		ControlSetConfMuteTask task = new ControlSetConfMuteTask(this, registrationInfo, options, version, option);
		task.start();
	}

	/**
	 * <pre>
	 * 呼叫会议离线成员，被叫号码以逗号分隔
	 * </pre>
	 */
	private void callOfflineMember(ControlOptionsDomain options, RegistrationInfo registrationInfo, String version) {
		// split drops trailing empty pieces but keeps inner ones. For example, "a,b," gives two
		// members, while "a,,b" gives three, the middle one with an empty phone. Every member gets
		// the same op.
		String[] phones = options.callee.split(",");
		List<OPDomain> members = new ArrayList<OPDomain>();
		for (int i = 0; i < phones.length; i++) {
			OPDomain member = new OPDomain();
			member.phone = phones[i];
			member.op = options.control + "";
			members.add(member);
		}
		CallOfflineMemberTask task = new CallOfflineMemberTask(this, registrationInfo, options, version, members);
		task.start();
	}

	/**
	 * Posts the next StatusPollRunnable after pollIntervalMs, which is 3000 ms by default, and
	 * only while polling is set. Once stopPolling or onDestroy clears the flag, later calls post
	 * nothing.
	 */
	final void scheduleStatusPoll() {
		if (polling) {
			handler.postDelayed(new StatusPollRunnable(this), pollIntervalMs);
		}
	}

	/**
	 * <pre>
	 * 解析 HTTP 响应并广播结果，"-1" 表示超时，"-2" 表示网络错误
	 * </pre>
	 */
	public void onHttpResponse(String originalHttpResponse, String requestSid, int type) {
		// Sends its broadcast through context, so it must run after onCreate has set that field.
		// requestSid and type come from the caller and are not read from the JSON.
		System.out.println("http resp:" + originalHttpResponse);
		CallHttpResponseDomain httpResponse;
		try {
			JSONObject json = new JSONObject(originalHttpResponse);
			// code defaults to -1 when the key is absent. getString followed by Integer.valueOf
			// accepts both 200 and "200", and any non-numeric code throws, which leads to the
			// generic failure in the catch block.
			int code = -1;
			if (json.has("code")) {
				code = Integer.valueOf(json.getString("code"));
			}
			String msg = "未知错误";
			if (json.has("msg")) {
				msg = json.getString("msg");
			}
			// Code 2000 returns early with a type 514 broadcast that carries packageInfo, so no
			// action.iq.receiver broadcast is sent for it.
			if (code == 2000) {
				HttpBase httpBase1 = new Gson().fromJson(originalHttpResponse, HttpBase.class);
				Intent versionintent = new Intent();
				versionintent.setAction("com.draranex.pocketoffice.broadcast.alarm");
				versionintent.putExtra("type", 514);
				versionintent.putExtra("model", httpBase1.packageInfo);
				PofficeApp.getInstance().sendBroadcast(versionintent);
				return;
			}
			// Code 906 also returns early, with a type 520 broadcast, and skips the
			// action.iq.receiver broadcast.
			if (code == 906) {
				Intent intent = new Intent();
				intent.setAction("com.draranex.pocketoffice.broadcast.alarm");
				intent.putExtra("type", 520);
				intent.putExtra("msg", "您正使用初始密码进行操作，请重置密码！");
				PofficeApp.getInstance().sendBroadcast(intent);
				return;
			}

			httpResponse = new CallHttpResponseDomain(code, msg, requestSid, type);
			if (json.has("sid")) {
				// The sid returned by the server is stored.
				httpResponse.setSid(json.getString("sid"));
			}

			// phone and status are required in each entry. If either is missing, a JSONException
			// sends the whole response to the catch block, and the entries already parsed are
			// lost.
			if (json.has("statusList")) {
				JSONArray statusList = json.getJSONArray("statusList");
				int size = statusList.length();
				List<StatusDomain> list = new ArrayList<StatusDomain>(size);

				for (int i = 0; i < size; i++) {
					JSONObject statusObj = statusList.getJSONObject(i);

					String phone = statusObj.getString("phone");
					int status = statusObj.getInt("status");
					int hangupWay = 0;
					if (statusObj.has("hangupWay")) {
						hangupWay = statusObj.getInt("hangupWay");
					}

					StatusDomain statusDomain = new StatusDomain(phone, status, hangupWay);
					list.add(statusDomain);
				}

				httpResponse.addStatusList(list);
			}

			if (json.has("timestamp")) {
				httpResponse.setTimestamp(json.getString("timestamp"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			httpResponse = new CallHttpResponseDomain(-1, "未知错误", requestSid, type);
		}
		// Runs after the parse on purpose. For example, "-2" is not a JSON object, so the parse
		// throws and the catch sets 未知错误, and this check then replaces it with 网络错误. Both results
		// keep code -1 and differ only in the message.
		if ("-2".equals(originalHttpResponse)) {
			httpResponse = new CallHttpResponseDomain(-1, "网络错误", requestSid, type);
		} else if ("-1".equals(originalHttpResponse)) {
			httpResponse = new CallHttpResponseDomain(-1, "网络超时", requestSid, type);
		}

		// putExtra accepts the response object only because CallHttpResponseDomain is Serializable
		// or Parcelable.
		Intent intent = new Intent();
		intent.setAction("action.iq.receiver");
		intent.putExtra("httpResponse", httpResponse);
		// 广播httpresponse信息
		context.sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is kept for onHttpResponse, cancelAlarm and
		// RegistrationInfoLoader, which all use it.
		context = getApplicationContext();
		Log.d("CallService", "onCreate --> Exit");
	}

	@Override
	public void onDestroy() {
		// Clearing the flag first means scheduleStatusPoll posts no further runs once the service
		// is being destroyed.
		polling = false;
		super.onDestroy();
		Log.d("CallService", "onDestroy exit");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("CallService", "onStart enter >>>");

		// A START_STICKY restart can deliver a null intent. In that case no action runs, and the
		// service stops unless polling is set.
		if (intent != null) {
			// The registration data is reloaded for every command. When it is null, start and
			// control actions send the failure broadcast and START_GET_STATUS does nothing.
			registrationInfo = RegistrationInfoLoader.load(context);
			token = registrationInfo != null ? registrationInfo.getToken() : null;
			// Reset for each command. Only SETCONFRECORD and SETCONFMUTE replace option, using the
			// intent extra, which is null when that extra is missing.
			version = "1.0";
			option = "1";
			String action = intent.getAction();
			if ("com.draranex.pocketoffice.action.START_CALL".equals(action)) {
				// A missing option or missing registration data is reported as a type 0 failure
				// through onHttpResponse(null, ...).
				callOptions = (CallOptionsDomain) intent.getSerializableExtra("options");
				if (callOptions == null || registrationInfo == null) {
					onHttpResponse(null, null, 0);
				} else {
					startCall(callOptions, registrationInfo);
				}
			} else if ("com.draranex.pocketoffice.action.RELEASE_CALL".equals(action)) {
				// Runs the same startCall path as START_CALL and then cancels the stored alarm.
				callOptions = (CallOptionsDomain) intent.getSerializableExtra("options");
				if (callOptions == null || registrationInfo == null) {
					onHttpResponse(null, null, 0);
				} else {
					startCall(callOptions, registrationInfo);
				}
				cancelAlarm(context, alarmIntent);
			} else if ("com.draranex.pocketoffice.action.GET_STATUS".equals(action)) {
				System.out.println("getStringExtra sid:" + intent.getStringExtra("sid"));
				// Uses the sid and the token from the intent.
				getStatus(intent.getStringExtra("sid"), intent.getStringExtra("token"));
			} else if ("com.draranex.pocketoffice.action.CONTROL_CALL".equals(action)) {
				controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");

				// All control actions need callOptions from an earlier start or release command in
				// this instance, as well as their own options and the registration data; otherwise
				// they report a type 1 failure.
				if (callOptions == null || controlOptions == null || registrationInfo == null) {
					onHttpResponse(null, null, 1);
				} else {
					controlCall(controlOptions, registrationInfo);
				}
			} else if ("com.draranex.pocketoffice.action.CONTROL_PLAYPARTYCOUNT".equals(action)) {
				controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");

				if (callOptions == null || controlOptions == null || registrationInfo == null) {
					onHttpResponse(null, null, 1);
				} else {
					controlPlayPartyCount(controlOptions, registrationInfo, version);
				}
			}

			else if ("com.draranex.pocketoffice.action.CONTROL_SETCONFRECORD".equals(action)) {
				controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");
				option = intent.getStringExtra("option");
				if (callOptions == null || controlOptions == null || registrationInfo == null) {
					onHttpResponse(null, null, 1);
				} else {
					controlSetConfRecord(controlOptions, registrationInfo, version, option);
				}
			}

			else if ("com.draranex.pocketoffice.action.CONTROL_SETCONFMUTE".equals(action)) {
				controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");
				option = intent.getStringExtra("option");
				if (callOptions == null || controlOptions == null || registrationInfo == null) {
					onHttpResponse(null, null, 1);
				} else {
					controlSetConfMute(controlOptions, registrationInfo, version, option);
				}
			} else if ("com.draranex.pocketoffice.action.CONTROL_HANGUPMEMBER".equals(action)) {
				controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");
				if (callOptions == null || controlOptions == null || registrationInfo == null) {
					onHttpResponse(null, null, 1);
				} else {
					hangupMember(controlOptions, registrationInfo, version);
				}
			} else if ("com.draranex.pocketoffice.action.CONTROL_CALLOFFLINEMEMBER".equals(action)) {
				controlOptions = (ControlOptionsDomain) intent.getSerializableExtra("options");
				if (callOptions == null || controlOptions == null || registrationInfo == null) {
					onHttpResponse(null, null, 1);
				} else {
					callOfflineMember(controlOptions, registrationInfo, version);
				}
			} else if ("com.draranex.pocketoffice.action.START_GET_STATUS".equals(action)) {
				// Without registration data nothing is started, polling stays false, and the
				// service stops right after this command.
				if (registrationInfo != null) {
					sid = intent.getStringExtra("sid");
					startPolling();
				}
			} else if ("com.draranex.pocketoffice.action.STOP_GET_STATUS".equals(action)) {
				// Clears polling, so the check below then stops the service.
				stopPolling();
			}
		}
		// Every command ends with stopSelf unless polling is active; onDestroy then clears polling.
		if (!polling) {
			stopSelf();
		}
		// START_STICKY asks the system to recreate the service after it is killed. The recreated
		// instance begins with polling false and null stored options.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Cancels the stored alarm, if one is set, when a client unbinds.
		cancelAlarm(context, alarmIntent);
		Log.d("CallService", "onUnbind --> Exit");
		return super.onUnbind(intent);
	}

}
