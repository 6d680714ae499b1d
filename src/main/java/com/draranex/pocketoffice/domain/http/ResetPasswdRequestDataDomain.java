/*
 * Holds a password change request: the old password and the new one entered twice. The setters
 * store any value, null included, without comparing newPwd1 and newPwd2.
 */
package com.draranex.pocketoffice.domain.http;

import java.io.Serializable;

public class ResetPasswdRequestDataDomain implements Serializable{
	public String oldPwd;
	public String newPwd1;
	public String newPwd2;
	public String getNewPwd1() {
		return newPwd1;
	}
	public String getNewPwd2() {
		return newPwd2;
	}
	public String getOldPwd() {
		return oldPwd;
	}
	public void setNewPwd1(String newPwd1) {
		this.newPwd1 = newPwd1;
	}
	public void setNewPwd2(String newPwd2) {
		this.newPwd2 = newPwd2;
	}
	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}
	@Override
	public String toString() {
		// Prints all three passwords as stored.
		return "ResetPasswdRequestDataDomain [oldPwd=" + oldPwd + ", newPwd1=" + newPwd1 + ", newPwd2=" + newPwd2
				+ "]";
	}
	
}
