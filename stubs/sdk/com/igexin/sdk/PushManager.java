// Stand-in for the GeTui push SDK (not served by any registry): no push service is reachable, so initialize only
// records that it was called and no client id is ever produced; a test may deliver one with deliverClientId.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private Class<? extends Service> serviceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<? extends Service> userServiceClass) {
        this.context = context.getApplicationContext();
        this.serviceClass = userServiceClass;
    }

    /** Test hook: whether initialize was called. */
    public synchronized boolean isInitialized() {
        return context != null;
    }

    /** Test hook: the service class given to initialize, or null. */
    public synchronized Class<? extends Service> getServiceClass() {
        return serviceClass;
    }

    /** Test hook: broadcasts a client id (bundle action 10002, "clientid") on the given action to this app. */
    public synchronized void deliverClientId(String action, String clientId) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", 10002);
        bundle.putString("clientid", clientId);
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtras(bundle));
    }
}
