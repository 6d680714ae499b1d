// Stand-in for the Baidu location client (not served by any registry): starts and stops; no positioning service is
// reachable, so a request finds no fix and reports nothing, unless a test has set the next result with
// setNextLocation, which then goes to the listener on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g_2 {
    private static BDLocation nextLocation;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private c_2 listener;
    private boolean started;

    public g_2(Context context) {
    }

    /** Test hook: the next request reports this result once. */
    public static synchronized void setNextLocation(BDLocation location) {
        nextLocation = location;
    }

    /** Registers the listener. */
    public void b(c_2 listener) {
        this.listener = listener;
    }

    /** Whether the client is started. */
    public boolean c() {
        return started;
    }

    /** Starts the client. */
    public void b() {
        started = true;
    }

    /** Requests one location. */
    public void d() {
        final c_2 target = listener;
        final BDLocation result;
        synchronized (g_2.class) {
            result = nextLocation;
            nextLocation = null;
        }
        if (!started || target == null || result == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onReceiveLocation(result);
            }
        });
    }

    /** Stops the client. */
    public void e() {
        started = false;
    }
}
