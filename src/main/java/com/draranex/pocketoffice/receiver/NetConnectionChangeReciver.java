/*
 * Listens for connectivity changes and reacts only when a connection is reported. While Wi-Fi is
 * connected, every broadcast starts the PullMessage service and the log upload path. When the
 * active network type differs from lastNetworkType, it sends a binding broadcast for the
 * registered user. lastNetworkType is reset to -100 whenever there is no connection, so the next
 * connected broadcast is seen as a type change.
 */
package com.draranex.pocketoffice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.draranex.pocketoffice.tools.BindingBroadcaster;
import com.draranex.pocketoffice.tools.LogHelper;
import com.draranex.pocketoffice.tools.registration.RegistrationInfo;
import com.draranex.pocketoffice.tools.registration.RegistrationStore;

public class NetConnectionChangeReciver extends BroadcastReceiver{
    String logTag = "NetConnectionChangeReciver";
    LogHelper logHelper;
    /**
     * -100 marks "no known network"; it is both the start value and the value restored on
     * disconnect.
     */
    private int lastNetworkType = -100;
    private RegistrationInfo registrationInfo;

    /**
     * Starts PullMessage without MSG_ID or MSG_TYPE extras, unlike the push receiver's variant.
     */
    private void startPullMessage(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.draranex.pocketoffice.action.PullMessage");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    //wifi状态改变时上传日志
    private void uploadLogFile(Context context){

            // uploadUserLog is called on every Wi-Fi broadcast, but the LOGUPLOAD service is
            // started only when isUploadEnabled returns true.
            logHelper.logInfo(logTag, "Start uploadLogFile After Wifi changed");
            LogHelper.getInstance(context).uploadUserLog();
            if(logHelper.isUploadEnabled()) {
                Intent intent = new Intent();
                intent.setAction("com.draranex.pocketoffice.action.LOGUPLOAD");
                intent.setPackage(context.getPackageName());
                context.startService(intent);
            }

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // logHelper is assigned first because uploadLogFile relies on this field.
        logHelper = LogHelper.getInstance(context);
        Log.d(logTag, "ConnectivityReceiver: onReceive() is called with " + intent);
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if(!noConnectivity) {
                Log.d(logTag,"Data connected!");
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Even when connectivity is reported, the active network can be null; that case
                // resets the type just like a disconnect.
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                int networkType;
                if (networkInfo!=null) {
                    networkType = networkInfo.getType();
                    NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // This Wi-Fi check is separate from the type comparison, so pull and upload
                    // run on every broadcast while Wi-Fi is connected, not only on a switch to
                    // Wi-Fi.
                    if (wifiNetworkInfo != null && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        startPullMessage(context);
                        uploadLogFile(context);
                        System.out.println("Current net type:  WIFI.");
                    }
                    Log.d(logTag,"current active network:"+networkInfo.getTypeName());
                    // For example, moving from mobile to Wi-Fi changes the type and sends a
                    // binding, while a second Wi-Fi broadcast with the same type sends none.
                    if (lastNetworkType != networkType) {
                        // Registration is reloaded on each change, and lastNetworkType is updated
                        // even when no user is registered, so each change is handled once.
                        registrationInfo = RegistrationStore.loadRegistration(context);
                        if (registrationInfo != null)
                            //只有账号信息不为空才发送广播
                            BindingBroadcaster.sendBindingBroadcast(context, logTag, registrationInfo);
                        Log.d(logTag, "Network type changed!");
                        lastNetworkType = networkType;
                    }
                } else {
                    //没网络的时候，把网络类型置为-100，当网络改变时，可以方便识别出来
                    lastNetworkType = -100;
                    Log.w(logTag, "No network!");
                }
            }else{
                //没网络的时候，把网络类型置为-100，当网络改变时，可以方便识别出来
                lastNetworkType = -100;
                Log.d(logTag,"Data disconnected!");
                System.out.println("--onLogin:1073");
            }
        } else {
            Log.d("ConnectivityReceiver", "onReceive() called with " + intent);
        }
    }
}
