package com.draranex.poffice.common.domain;

import java.io.Serializable;

/**
 * Fields start as empty strings, so an unset value reads "" unless a setter stores null. This
 * class never compares newPwd1 with newPwd2, and it does not check the auth code either.
 */
public class ResetPassword implements Serializable {

	// Begin Fields
	// 用户ID
	private String userId = "";
	// 编码
	private String authCode = "";
	// 新密码
	private String newPwd1 = "";
	// 确认密码
	private String newPwd2 = "";

	/**
	 * getAuthCode.
	 * 
	 * @return the authCode
	 */

	public String getAuthCode() {
		return authCode;
	}

	/**
	 * getNewPwd1.
	 * 
	 * @return the newPwd1
	 */

	public String getNewPwd1() {
		return newPwd1;
	}

	/**
	 * getNewPwd2.
	 * 
	 * @return the newPwd2
	 */

	public String getNewPwd2() {
		return newPwd2;
	}

	/**
	 * getUserId.
	 * 
	 * @return the userId
	 */

	public String getUserId() {
		return userId;
	}

	/**
	 * setAuthCode.
	 * 
	 * @param authCode
	 *            the authCode to set
	 */

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	/**
	 * setNewPwd1.
	 * 
	 * @param newPwd1
	 *            the newPwd1 to set
	 */

	public void setNewPwd1(String newPwd1) {
		this.newPwd1 = newPwd1;
	}

	/**
	 * setNewPwd2.
	 * 
	 * @param newPwd2
	 *            the newPwd2 to set
	 */

	public void setNewPwd2(String newPwd2) {
		this.newPwd2 = newPwd2;
	}

	/**
	 * setUserId.
	 * 
	 * @param userId
	 *            the userId to set
	 */

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "ResetPassword [userId=" + userId + ", authCode=" + authCode
				+ ", newPwd1=" + newPwd1 + ", newPwd2=" + newPwd2 + "]";
	}

}
