/*
 * Sends a WeChat Pay request built from a server response through the WeChat SDK. The singleton is
 * created from the first activity passed, which registers the app id and keeps an IWXAPI. pay
 * copies the response's data fields into a PayReq and returns whether sendReq accepted it, or
 * false when the data is absent.
 */
package com.draranex.pocketoffice.tools.pay;

import android.app.Activity;

import com.draranex.pocketoffice.domain.http.HttpWechatPayRspDomain;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WechatPayHelper {

	private IWXAPI api = null;

	private static WechatPayHelper instance = null;

	public static synchronized WechatPayHelper getInstance(Activity activity) {
		if (instance == null) {
			instance = new WechatPayHelper(activity);
		}
		return instance;
	}

	public WechatPayHelper(Activity activity) {
		WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false)
				.registerApp("YOUR_WECHAT_APP_ID");
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
	}

	// 微信客户端支持支付的最低 API 版本
	public boolean isWxAppSupportPay() {
        return api.getWXAppSupportAPI() >= 0x22000001;
    }
	
	/**
	 * A null rawInfo throws NullPointerException on the first line.
	 */
	public boolean pay(HttpWechatPayRspDomain rawInfo) {
		HttpWechatPayRspDomain.Data data = rawInfo.getData();
		if (data == null) {
			return false;
		} else {
			PayReq req = new PayReq();
			req.appId = data.appid;
			req.partnerId = data.partnerid;
			req.prepayId = data.prepayid;
			req.nonceStr = data.noncestr;
			req.timeStamp = data.timestamp;
			req.packageValue = data.packages;
			req.sign = data.sign;
			return api.sendReq(req);
		}
	}
	
}
