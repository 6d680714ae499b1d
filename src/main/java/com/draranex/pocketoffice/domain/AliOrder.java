/*
 * Carries a recharge amount, sign, tn and notify URL as plain strings on top of the HttpBase
 * fields, each with a simple getter and setter.
 */
package com.draranex.pocketoffice.domain;

import com.draranex.pocketoffice.domain.http.HttpBase;

/**
 * 阿里支付交易号 
 */
public class AliOrder extends HttpBase {
	private String rechAmount;
	private String sign;
	private String tn;
	private String notifyUrl;
	
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public String getRechAmount() {
		return rechAmount;
	}
	public String getSign() {
		return sign;
	}
	public String getTn() {
		return tn;
	}
	
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public void setRechAmount(String rechAmount) {
		this.rechAmount = rechAmount;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setTn(String tn) {
		this.tn = tn;
	}
	
	/**
	 * Prints only tn and notifyUrl, so rechAmount and sign never appear in the text.
	 */
	@Override
	public String toString() {
		return "AliOrder [tn=" + tn + ", notifyUrl=" + notifyUrl + "]";
	}
}
