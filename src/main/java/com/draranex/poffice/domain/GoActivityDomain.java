/*
 * Carries an activity request's type, user id, payment mode and payment amount as strings. The
 * only constructor takes all four at once, so an instance cannot be built without them, but each
 * value can still be replaced through its setter.
 */
package com.draranex.poffice.domain;

import java.io.Serializable;

public class GoActivityDomain implements Serializable {
	private String type;
	private String userId;
	private String paymentMode;
	/**
	 * The amount stays a string, and nothing here checks its format or range.
	 */
	private String paymentAmount;

	public GoActivityDomain(String type, String userId, String paymentMode,
			String paymentAmount) {
		this.type = type;
		this.userId = userId;
		this.paymentMode = paymentMode;
		this.paymentAmount = paymentAmount;
	}

	public String getPaymentAmount() {
		return paymentAmount;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public String getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
