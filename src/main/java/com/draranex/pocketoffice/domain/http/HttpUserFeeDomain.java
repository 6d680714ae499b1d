/*
 * A fee reply: the remaining balance and the current-month charge, both in fen as text, plus the
 * HttpBase status fields.
 */
package com.draranex.pocketoffice.domain.http;

public class HttpUserFeeDomain extends HttpBase {
	private String remainFee;	// 分
	private String curMonthFee; // 分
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
	@Override
	public String toString() {
		// Shows only the two fee fields, not code or msg.
		return "HttpUserFeeDomain [remainFee=" + remainFee + ", curMonthFee=" + curMonthFee + "]";
	}
	
}
