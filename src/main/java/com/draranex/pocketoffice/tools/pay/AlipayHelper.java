/*
 * Builds an order string for the Alipay SDK and hands it to the SDK class i. buildOrderInfo joins
 * the fields as key="value" pairs separated by &, with the signature and the sign type last. pay
 * passes such a string on and returns what a gives back.
 */
package com.draranex.pocketoffice.tools.pay;

import android.app.Activity;

import com.alipay.sdk.app.i;

/**
 * 支付宝支付
 */
public class AlipayHelper {

	private static AlipayHelper instance = null;

	private AlipayHelper() {}

	public static synchronized AlipayHelper getInstance() {
		if (instance == null) {
			instance = new AlipayHelper();
		}
		return instance;
	}

	/**
	 * A new i is created from the activity on every call, and rawInfo is passed to it unchanged.
	 */
	public String pay(String rawInfo, Activity act) {
		i alipay = new i(act);

		String result = alipay.a(rawInfo);

		return result;
	}

	/////////////////////////////////////////////////////
	//////////////构建支付请求//////////////////////////////


	public String buildOrderInfo(String orderId, String orderName,
			String desc, String price, String notifyUrl, String signInfo) {
		String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
		orderInfo += "&seller_id=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
		// For example, an orderId of 42 adds &out_trade_no="42" after the two partner fields.
		orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";
		orderInfo += "&subject=" + "\"" + orderName + "\"";
		orderInfo += "&body=" + "\"" + desc + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		orderInfo += "&sign=\"" + signInfo + "\"";
		// The string always ends with the sign_type pair from getSignType.
		orderInfo += "&" + getSignType();
		return orderInfo;

	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

}
