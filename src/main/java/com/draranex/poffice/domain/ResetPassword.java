/*
 * Collects the inputs of a password reset: user id, auth code and two new-password fields. Each
 * starts as "", so an unset field reads as empty rather than null.
 */
package com.draranex.poffice.domain;

import java.io.Serializable;

public class ResetPassword implements Serializable {

	private String userId = "";
	private String authCode = "";
	/**
	 * The two new-password fields are stored independently, and nothing here compares them.
	 */
	private String newPwd1 = "";
	private String newPwd2 = "";

	public String getAuthCode() {
		return authCode;
	}

	public String getNewPwd1() {
		return newPwd1;
	}

	public String getNewPwd2() {
		return newPwd2;
	}

	public String getUserId() {
		return userId;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setNewPwd1(String newPwd1) {
		this.newPwd1 = newPwd1;
	}

	public void setNewPwd2(String newPwd2) {
		this.newPwd2 = newPwd2;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "ResetPassword [userId=" + userId + ", authCode=" + authCode
				+ ", newPwd1=" + newPwd1 + ", newPwd2=" + newPwd2 + "]";
	}

}
