/*
 * Pairs an op string with a phone string; each is a public field that also has a getter and
 * setter.
 */
package com.draranex.poffice.http.domain;

import java.io.Serializable;

public class OPDomain implements Serializable {
	public String op;
	public String phone;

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
