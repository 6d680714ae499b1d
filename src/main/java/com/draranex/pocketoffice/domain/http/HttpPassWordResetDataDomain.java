/*
 * Carries a password reset: an auth code, the new password entered twice and the user id,
 * alongside the HttpBase status fields. Every field is public, so the getters and setters are
 * optional.
 */
package com.draranex.pocketoffice.domain.http;

public class HttpPassWordResetDataDomain extends HttpBase {
	public String authCode;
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
	@Override
	public String toString() {
		// Prints the four reset fields, passwords included, but not code or msg.
		return "HttpPassWordResetDataDomain [userId=" + userId + ", authCode=" + authCode + ", newPwd1=" + newPwd1
				+ ", newPwd2=" + newPwd2 + "]";
	}
	
}
