/*
 * Payment order holding seven string fields plus a pay URL on top of HttpBase; only the amount and
 * the pay URL have accessors here.
 */
package com.draranex.pocketoffice.domain;

import com.draranex.pocketoffice.domain.http.HttpBase;

/**
 * 消费实体类
 */
public class YiLianOrder extends HttpBase {
	private String Amount;// 交易金额
	private String MerchOrderId;// 商户订单号
	private String MerchantId;// 商户号
	private String Sign;// 签名
	private String OrderId;// 易联订单号
	private String TradeTime;// 交易日时间
	private String Version;// 版本号
	private String payUrl;
	
	public String getPayUrl() {
		return payUrl;
	}
	
	/**
	 * Reads the Amount field under the rechAmount name that AliOrder also uses.
	 */
	public String getRechAmount() {
		return Amount;
	}
	
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
	
	public void setRechAmount(String rechAmount) {
		this.Amount = rechAmount;
	}

	@Override
	public String toString() {
		// Builds JSON-shaped text of seven fields and leaves payUrl out; values go in as they are,
		// so a null shows as "null" in quotes.
		return "{" +
				"\"Amount\": \"" + Amount + "\"," +
				"\"MerchOrderId\": \"" + MerchOrderId + "\"," +
				"\"MerchantId\": \"" + MerchantId + "\"," +
				"\"Sign\": \"" + Sign + "\"," +
				"\"OrderId\": \"" + OrderId + "\"," +
				"\"TradeTime\": \"" + TradeTime + "\"," +
				"\"Version\": \"" + Version + "\"" +
				'}';
	}
}
