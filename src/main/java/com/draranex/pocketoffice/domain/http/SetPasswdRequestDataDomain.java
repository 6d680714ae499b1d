/*
 * Holds a request to set a user's password: the user id and the new password entered twice. No
 * check ties the two new values together, and each setter stores whatever it is given.
 */
package com.draranex.pocketoffice.domain.http;

import java.io.Serializable;

public class SetPasswdRequestDataDomain implements Serializable{
	public String userId;
	public String newPwd1;
	public String newPwd2;
	public String getNewPwd1() {
		return newPwd1;
	}
	public String getNewPwd2() {
		return newPwd2;
	}
	public String getUserId() {
		return userId;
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
		return "SetPasswdRequestDataDomain [userId=" + userId + ", newPwd1=" + newPwd1 + ", newPwd2=" + newPwd2 + "]";
	}
	
}
