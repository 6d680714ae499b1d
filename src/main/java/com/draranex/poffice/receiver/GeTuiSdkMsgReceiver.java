/*
 * Handles push SDK broadcasts by their integer "action" extra: a notice payload can start a
 * message pull, a new client id is published to AppConstants and may trigger a registration
 * report, and result feedback is only logged. Each onReceive reloads the registration info, logger
 * and binding store before the switch, so startPullMessage relies on logger already being set.
 */
package com.draranex.poffice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.draranex.poffice.common.AppConstants;
import com.draranex.poffice.data.store.BindingStatusStore;
import com.draranex.poffice.domain.msg.NoticeMessageDomain;
import com.draranex.poffice.tools.LogHelper;
import com.draranex.poffice.tools.RegistrationReporter;
import com.draranex.poffice.tools.registration.RegistrationInfo;
import com.draranex.poffice.tools.registration.RegistrationManager;
import com.google.gson.Gson;

public class GeTuiSdkMsgReceiver extends BroadcastReceiver {
	RegistrationInfo registrationInfo;
	private final String tag = "GeTuiSdkMsgReceiver";
	private LogHelper logger;
	private BindingStatusStore bindingStore;

	/**
	 * Starts the pull service by action, limited to this app's package; PullMessageService reads
	 * MSG_ID and MSG_TYPE and uses "0" for either when absent.
	 */
	private void startPullMessage(Context context, String msgType, String id) {
		logger.logInfo(tag, "Start PullMessage After Getui notice");
		Intent intent = new Intent();
		intent.setAction("com.draranex.pocketoffice.action.PullMessage");
		intent.setPackage(context.getPackageName());
		intent.putExtra("MSG_ID", id);
		intent.putExtra("MSG_TYPE", msgType);
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		LogHelper.getInstance(context).logDebug(tag,
				"onReceive() action=" + intent.getExtras().getInt("action"));
		registrationInfo = RegistrationManager.getRegistrationInfo(context);
		logger = LogHelper.getInstance(context);
		bindingStore = BindingStatusStore.getInstance(context);
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001: {
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				String type = "";
				String uid = "";
				// Bytes are decoded with the platform default charset.
				String data = new String(payload);

				NoticeMessageDomain noticeDomain = null;
				Gson gson = new Gson();

				// Gson returns null for empty input and a parse error is swallowed, so both leave
				// noticeDomain null and nothing further happens.
				try {
					noticeDomain = gson.fromJson(data, NoticeMessageDomain.class);
				} catch (Exception e) {
					// 无法解析的数据忽略
				}
				if (noticeDomain != null && noticeDomain.type.equals("1")) {
					type = "1";
					// Only a notice whose uid matches the registered uid starts a pull;
					// TextUtils.equals also treats two nulls as equal, and with no registration
					// the notice is dropped.
					if (RegistrationManager.getRegistrationInfo(context) != null) {
						String rid = RegistrationManager
								.getRegistrationInfo(context).getUid();
						uid = noticeDomain.uid;
						if (TextUtils.equals(uid, rid)) {
							startPullMessage(context, type, noticeDomain.id);
						}
					}
				} else if (noticeDomain != null && noticeDomain.type.equals("2")) {
					// 类型2暂不处理
				}

			}
			break;
		}
		case 10002: {
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			// Stored before the checks, so the latest client id is kept even when no report is
			// sent.
			AppConstants.clientId = cid;
			// Reports only when registered, the stored binding status for that uid is "1", the
			// client id is non-empty and the stored login status is "0".
			if (registrationInfo != null
					&& TextUtils.equals(
							bindingStore.getBindingStatus(registrationInfo
									.getUid()), "1")
					&& !TextUtils.isEmpty(AppConstants.clientId)
					&& TextUtils.equals(
							bindingStore.getLoginStatus(registrationInfo
									.getUid()), "0")) {

				RegistrationReporter.reportRegistration(context, tag,
						registrationInfo);
			}
			Log.d("GeTuiTest", "clientid:" + cid);
			break;
		}
		case 10006: {
			// 反馈结果
			String appid = bundle.getString("appid");
			String taskid = bundle.getString("taskid");
			String actionid = bundle.getString("actionid");
			String result = bundle.getString("result");
			long timestamp = bundle.getLong("timestamp");
			Log.d("GeTuiTest", "appid:" + appid);
			Log.d("GeTuiTest", "taskid:" + taskid);
			Log.d("GeTuiTest", "actionid:" + actionid);
			Log.d("GeTuiTest", "result:" + result);
			Log.d("GeTuiTest", "timestamp:" + timestamp);
			break;
		}
		default:
			break;
		}
	}
}
