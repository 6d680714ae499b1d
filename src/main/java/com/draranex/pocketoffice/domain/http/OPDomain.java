/*
 * Pairs an operation name with a phone number. Both are public strings, null until set, and also
 * have getters and setters.
 */
package com.draranex.pocketoffice.domain.http;

import java.io.Serializable;

public class OPDomain implements Serializable{
	public String op; // 业务，登录前为login
	public String phone; // 用户手机号
	public String getOp() {
		return op;
	}
	public String getPhone() {
		return phone;
	}
	public void setOp(String op) {
		this.op = op;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
