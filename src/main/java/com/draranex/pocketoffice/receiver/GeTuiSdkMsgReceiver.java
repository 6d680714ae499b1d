/*
 * Receives broadcasts from the GeTui push SDK and dispatches on the int "action" extra. Payload
 * messages (10001) may start the PullMessage service. A client id (10002) is stored in
 * AppSettings.MessageSettings.messageTag and may trigger a binding broadcast. 10006 results are
 * only logged. Registration info, DataManager and LogHelper are reloaded at the start of every
 * onReceive, so the fields hold the values from the latest broadcast.
 */
package com.draranex.pocketoffice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.draranex.pocketoffice.config.AppSettings;
import com.draranex.pocketoffice.storage.DataManager;
import com.draranex.pocketoffice.domain.msg.NoticeMessageDomain;
import com.draranex.pocketoffice.tools.BindingBroadcaster;
import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;
import com.google.gson.Gson;

public class GeTuiSdkMsgReceiver extends BroadcastReceiver {
    private final String logTag = "GeTuiSdkMsgReceiver";
    private DataManager dataManager;
    private LogHelper logHelper;


    RegistrationInfo registrationInfo;

    /**
     * Starts the PullMessage service explicitly within this app's package, passing the notice's id
     * and type as MSG_ID and MSG_TYPE.
     */
    private void startPullMessage(Context context,String type,String id) {
        logHelper.logInfo(logTag,"Start PullMessage After Getui notice");
        Intent intent = new Intent();
        intent.setAction("com.draranex.pocketoffice.action.PullMessage");
        intent.setPackage(context.getPackageName());
        intent.putExtra("MSG_ID",id);
        intent.putExtra("MSG_TYPE",type);
        context.startService(intent);
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper logHelper = LogHelper.getInstance(context);
        Bundle bundle = intent.getExtras();
        logHelper.logDebug(logTag,"onReceive() action=" + bundle.getInt("action"));
        // These fields must be set before the switch, because startPullMessage reads
        // this.logHelper and the 10002 branch reads registrationInfo and dataManager.
        registrationInfo =  RegistrationStore.loadRegistration(context);
        this.logHelper = LogHelper.getInstance(context);
        dataManager = DataManager.getInstance(context);
        switch (bundle.getInt("action")) {
            case 10001://收到透传消息
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // The payload bytes are decoded with the platform default charset and parsed
                    // as JSON; a parse failure leaves noticeMessageDomain null, so the message is
                    // dropped.
                    String data = new String(payload);
                    Gson gson = new Gson();
                    NoticeMessageDomain noticeMessageDomain = null;
                    try {
                       noticeMessageDomain = gson.fromJson(data,NoticeMessageDomain.class);
                    }catch (Exception e){

                    }
                    // Only type "1" notices whose uid equals the stored user id start a pull; type
                    // "2" and any other type do nothing.
                    if(noticeMessageDomain!=null && noticeMessageDomain.type.equals("1")){
                        if(RegistrationStore.loadRegistration(context)!=null) {
                            String username = RegistrationStore.loadRegistration(context).getUserId();
                            if (TextUtils.equals(noticeMessageDomain.uid, username))
                                startPullMessage(context, noticeMessageDomain.type, noticeMessageDomain.id);
                        }
                    }else if(noticeMessageDomain!=null && noticeMessageDomain.type.equals("2")){

                    }
                }
                break;

            case 10002://返回CID

                // The client id is stored unconditionally, so messageTag is set even when no user
                // is registered and no binding follows.
                AppSettings.MessageSettings.messageTag = bundle.getString("clientid");

                // A binding is sent only when a user is registered, the client id is non-empty,
                // and DataManager reports server city "1" and region "0" for that user; otherwise
                // nothing is sent.
                if(registrationInfo!=null && TextUtils.equals("1",dataManager.getServerCity(registrationInfo.getUserId()))&& !TextUtils.isEmpty(AppSettings.MessageSettings.messageTag)
                        && TextUtils.equals("0",dataManager.getServerRegion(registrationInfo.getUserId()))){

                    BindingBroadcaster.sendBindingBroadcast(context,logTag,registrationInfo);
                }

                Log.d("GeTuiTest", "clientid:" + AppSettings.MessageSettings.messageTag);
                break;
            // These values are only written to the debug log and not used any further.
            case 10006://AppID相关的结果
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
    }

}
