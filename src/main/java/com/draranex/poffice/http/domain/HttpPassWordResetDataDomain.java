/*
 * Carries a password reset payload on the inherited code and msg envelope: a user id, an auth code
 * and the new password entered twice.
 */
package com.draranex.poffice.http.domain;

import java.io.Serializable;

public class HttpPassWordResetDataDomain extends HttpBase implements
		Serializable {

	public String authCode;
	/**
	 * The two new-password fields are stored as given; nothing here checks that they match.
	 */
	public String newPwd1;
	public String newPwd2;
	public String userId;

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

	/**
	 * Lists userId, authCode, newPwd1 and newPwd2 in that order, without code or msg.
	 */
	@Override
	public String toString() {
		return "HttpPassWordResetDataDomain [userId=" + userId + ", authCode="
				+ authCode + ", newPwd1=" + newPwd1 + ", newPwd2=" + newPwd2
				+ "]";
	}
}
