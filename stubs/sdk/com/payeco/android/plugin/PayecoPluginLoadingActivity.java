// Stand-in for the payeco payment plugin (not served by any registry): no payment service is reachable, so it reads
// the request extras, at once broadcasts a "not paid" reply (respCode W101) on the action given in extra "Broadcast"
// as String extra "upPay.Rsp", and finishes; only a test's own setNextResponse changes the next reply.
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayecoPluginLoadingActivity extends Activity {
    private static String nextResponse;

    /** Test hook: the next reply sent is this JSON text once. */
    public static synchronized void setNextResponse(String json) {
        nextResponse = json;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String action = request.getStringExtra("Broadcast");
        Log.i("PayecoPlugin", "request " + request.getStringExtra("upPay.Req")
                + " environment " + request.getStringExtra("Environment"));
        String rsp;
        synchronized (PayecoPluginLoadingActivity.class) {
            rsp = nextResponse != null ? nextResponse : "{\"respCode\":\"W101\",\"respDesc\":\"支付未完成\"}";
            nextResponse = null;
        }
        if (action != null) {
            sendBroadcast(new Intent(action).putExtra("upPay.Rsp", rsp));
        }
        finish();
    }
}
