/*
 * Carries order data as three strings on top of the HttpBase fields: tn, notifyUrl and rechAmount.
 */
package com.draranex.poffice.common.domain;

import com.draranex.poffice.http.domain.HttpBase;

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

	/**
	 * Prints only tn and notifyUrl, so rechAmount does not appear in the text.
	 */
	@Override
	public String toString() {
		return "AliOrder [tn=" + tn + ", notifyUrl=" + notifyUrl + "]";
	}

}
