package com.draranex.poffice.common.domain;

import com.draranex.poffice.http.domain.HttpBase;

/**
 * Holds the account's fee totals as strings, together with one FeeGroup breakdown that extends the
 * HttpBase fields.
 */
public class FeeDomain extends HttpBase {
	private String remainFee; //余额
	private String acctBalanceFee; //账户余额
	private String curMonthFee; //当月费用
	private String creditFee; //可用授信额度
	/**
	 * The only way to reach this field is through getFeeGroup and setFeeGroup, even though the
	 * field itself is named data.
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
	public void setFeeGroup(FeeGroup feeGroup) {
		this.data = feeGroup;
	}
	public void setRemainFee(String remainFee) {
		this.remainFee = remainFee;
	}
	/**
	 * The nested FeeGroup is printed with its own toString, or as null when unset.
	 */
	@Override
	public String toString() {
		return "Fee [remainFee=" + remainFee + ",  acctBalanceFee=" + acctBalanceFee
				+ ",curMonthFee=" + curMonthFee + ", creditFee="
				+ creditFee + ", feeGroup="
				+ data + "]";
	}
	
	
}
