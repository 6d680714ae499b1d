/*
 * Carries a payment order's version, merchant and order ids, amount, trade time, signature and a
 * pay URL, on top of what HttpBase holds. Amount is reached through the RechAmount accessors.
 */
package com.draranex.poffice.common.domain;

import com.draranex.poffice.http.domain.HttpBase;

public class YiLianOrder extends HttpBase{
	private String Version;
	private String MerchantId;
	private String MerchOrderId;
	private String Amount;
	private String TradeTime;
	private String Sign;
	private String OrderId;
	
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
		// Builds a JSON-style object by plain string concatenation. Values are not escaped, an
		// unset field comes out as the quoted text null, and payUrl is left out.
		return "{\"Amount\": \""+Amount+"\","
				+ "\"MerchOrderId\": \""+MerchOrderId+"\","
				+ "\"MerchantId\": \""+MerchantId+"\","
				+ "\"Sign\": \""+Sign+"\","
				+ "\"OrderId\": \""+OrderId+"\","
				+ "\"TradeTime\": \""+TradeTime+"\","
				+ "\"Version\": \""+Version+"\"}";
	}
	
	
}
