/*
 * Carries account fee figures as strings on top of HttpBase, plus a nested FeeGroup with a fuller
 * breakdown. The four top-level amounts repeat fields that FeeGroup also has, and the two sets are
 * separate fields that can be filled independently.
 */
package com.draranex.poffice.domain;

import com.draranex.pocketoffice.domain.http.HttpBase;

public class FeeDomain extends HttpBase {
	private String remainFee; // 当月余额
	private String acctBalanceFee; // 账户余额
	private String curMonthFee; // 当月累计消费
	private String creditFee; // 信用额度
	/**
	 * Exposed as getFeeGroup and setFeeGroup, and printed by toString under the label feeGroup,
	 * though the field itself is named data.
	 */
	private FeeGroup data;

	public String getAcctBalanceFee() {
		return acctBalanceFee;
	}

	public String getCreditFee() {
		return creditFee;
	}

	public String getCurMonthFee() {
		return curMonthFee;
	}

	public FeeGroup getFeeGroup() {
		return data;
	}

	public String getRemainFee() {
		return remainFee;
	}

	public void setAcctBalanceFee(String acctBalanceFee) {
		this.acctBalanceFee = acctBalanceFee;
	}

	public void setCreditFee(String creditFee) {
		this.creditFee = creditFee;
	}

	public void setCurMonthFee(String curMonthFee) {
		this.curMonthFee = curMonthFee;
	}

	public void setFeeGroup(FeeGroup data) {
		this.data = data;
	}

	public void setRemainFee(String remainFee) {
		this.remainFee = remainFee;
	}

	@Override
	public String toString() {
		return "Fee [remainFee=" + remainFee + ",  acctBalanceFee="
				+ acctBalanceFee + ",curMonthFee=" + curMonthFee
				+ ", creditFee=" + creditFee + ", feeGroup=" + data + "]";
	}

}
