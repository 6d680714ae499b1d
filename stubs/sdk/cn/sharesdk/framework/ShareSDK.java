// Stand-in for ShareSDK (not served by any registry): initSDK only records that it was called; no share
// platform is reachable.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static volatile boolean initialized;

    public static void initSDK(Context context) {
        initialized = true;
    }

    /** Test hook: whether initSDK was called. */
    public static boolean isInitialized() {
        return initialized;
    }
}
