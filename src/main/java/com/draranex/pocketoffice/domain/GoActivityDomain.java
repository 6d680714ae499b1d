/*
 * Serializable record of a type, user id, payment mode and payment amount, all four passed to the
 * single constructor and then reachable through getters and setters.
 */
package com.draranex.pocketoffice.domain;

import java.io.Serializable;

public class GoActivityDomain implements Serializable {

	private String type;
	private String userId;
	private String paymentMode;
	private String paymentAmount;

	/**
	 * There is no no-argument constructor, so every instance starts with all four values supplied,
	 * even if some of them are null.
	 */
	public GoActivityDomain(String type,String userId,String paymentMode,String paymentAmount){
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
