// Stand-in for the Alipay SDK pay task (not served by any registry): no Alipay service is reachable, so every
// pay call answers unpaid with result status 6002 (network error); only a test's own setNextResult can change the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class i {
    private static String nextResult;

    public i(Activity activity) {
    }

    /** Test hook: the next pay call returns this result string once (e.g. "resultStatus={9000};memo={};result={}"). */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /** Pays the given order; blocks like the SDK and returns "resultStatus={..};memo={..};result={..}". */
    public String a(String orderInfo) {
        synchronized (i.class) {
            String result = nextResult;
            nextResult = null;
            if (result != null) {
                return result;
            }
        }
        return "resultStatus={6002};memo={网络连接出错};result={}";
    }
}
