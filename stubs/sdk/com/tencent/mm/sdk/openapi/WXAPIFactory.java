// Stand-in for the WeChat SDK factory (not served by any registry): no WeChat client is installed here, so the API
// reports support level 0, registerApp and sendReq answer false and nothing is paid; only a test's own calls to
// setWXAppSupportAPI / setSendReqResult change that. The last request sent is kept for tests.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static volatile int supportApi = 0;
    private static volatile boolean sendReqResult = false;
    private static volatile PayReq lastReq;

    /** Test hook: the support level a WeChat client would report (0 = not installed). */
    public static void setWXAppSupportAPI(int api) {
        supportApi = api;
    }

    /** Test hook: what sendReq answers from now on. */
    public static void setSendReqResult(boolean result) {
        sendReqResult = result;
    }

    /** Test hook: the last request handed to sendReq, or null. */
    public static PayReq getLastReq() {
        return lastReq;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return supportApi != 0;
            }

            @Override
            public int getWXAppSupportAPI() {
                return supportApi;
            }

            @Override
            public boolean sendReq(PayReq req) {
                lastReq = req;
                return sendReqResult;
            }
        };
    }
}
