/*
 * Holds one payment order's tn, notify URL and recharge amount as strings, on top of whatever
 * HttpBase carries. Each value is set and read through a plain getter and setter pair.
 */
package com.draranex.poffice.domain;

import com.draranex.poffice.domain.http.HttpBase;

public class AliOrder extends HttpBase {

	private String tn;  
	private String notifyUrl;
	private String rechAmount;

	public String getNotifyUrl() {
		return notifyUrl;
	}


	public String getRechAmount() {
		return rechAmount;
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

	public void setTn(String tn) {
		this.tn = tn;
	}

	@Override
	public String toString() {
		return "AliOrder [tn=" + tn + ", notifyUrl=" + notifyUrl + "]";
	}
}
