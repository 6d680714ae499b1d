// Stand-in for the WeChat SDK API handle (not served by any registry): the calls the app makes on it;
// WXAPIFactory supplies the only implementation.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(PayReq req);
}
