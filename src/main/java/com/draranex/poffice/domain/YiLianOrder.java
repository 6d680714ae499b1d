/*
 * Holds a payment order on top of HttpBase. Only the amount and payUrl have accessors, and
 * getRechAmount and setRechAmount read and write the Amount field.
 */
package com.draranex.poffice.domain;

import com.draranex.poffice.domain.http.HttpBase;

public class YiLianOrder extends HttpBase {

	private String Amount;
	private String MerchOrderId;
	private String MerchantId;
	private String Sign;
	private String OrderId;
	private String TradeTime;
	private String Version;
	private String payUrl;

	public String getPayUrl() {
		return payUrl;
	}

	public String getRechAmount() {
		return Amount;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public void setRechAmount(String rechAmount) {
		Amount = rechAmount;
	}

	@Override
	public String toString() {
		// Builds JSON-shaped text by plain concatenation with no escaping and leaves out payUrl.
		// An unset field prints as null inside quotes, so Amount "10" with nothing else set gives
		// {"Amount": "10","MerchOrderId": "null",...}.
		return "{\"Amount\": \""
				+ Amount
				+ "\",\"MerchOrderId\": \""
				+ MerchOrderId
				+ "\",\"MerchantId\": \""
				+ MerchantId
				+ "\",\"Sign\": \""
				+ Sign
				+ "\",\"OrderId\": \""
				+ OrderId
				+ "\",\"TradeTime\": \""
				+ TradeTime
				+ "\",\"Version\": \""
				+ Version + "\"}";
	}

}
