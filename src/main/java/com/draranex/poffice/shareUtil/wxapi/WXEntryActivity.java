/*
 * Handles requests that WeChat delivers through the ShareSDK handler activity. A message sent to
 * the app opens its launcher activity. A shown message of the app-extension type has its extInfo
 * displayed as a short toast.
 */
package com.draranex.poffice.shareUtil.wxapi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * 处理微信回调的入口
 */
public class WXEntryActivity extends WechatHandlerActivity {

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// 从微信发送消息到第三方时，启动本程序
		String pkgName = getPackageName();
		PackageManager pm = getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(pkgName);
		startActivity(intent);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Null messages and media types other than WXAppExtendObject are ignored.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}


}
