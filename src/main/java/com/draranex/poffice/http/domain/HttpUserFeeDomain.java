/*
 * Fee query response that holds the remaining fee and the current month fee as strings, reachable
 * only through accessors.
 */
package com.draranex.poffice.http.domain;

public class HttpUserFeeDomain extends HttpBase {
	private String remainFee;
	private String curMonthFee;

	public String getCurMonthFee() {
		return curMonthFee;
	}

	public String getRemainFee() {
		return remainFee;
	}

	public void setCurMonthFee(String curMonthFee) {
		this.curMonthFee = curMonthFee;
	}

	public void setRemainFee(String remainFee) {
		this.remainFee = remainFee;
	}

	/**
	 * Leaves out the inherited code and msg.
	 */
	@Override
	public String toString() {
		return "HttpUserFeeDomain [remainFee=" + remainFee + ", curMonthFee="
				+ curMonthFee + "]";
	}
}
