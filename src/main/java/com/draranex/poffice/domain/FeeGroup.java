/*
 * Groups one bill's figures as strings: plan details, account balances, and charges split by
 * service and by domestic or international use, ending in a total. Every field has a getter and a
 * setter, and toString prints them all in declaration order. Nothing here parses, sums or checks
 * the amounts, so totalFee is whatever value was set, not a sum of the itemized charges.
 */
package com.draranex.poffice.domain;

import java.io.Serializable;

public class FeeGroup implements Serializable {
	/**
	 * No field has an initial value, so an unset field reads as null and toString prints it as the
	 * text null.
	 */
	private String feeName;	//套餐名称
	private String feeDate;	//账单日
	private String payUnit;	//付费号码
	private String realUnit;	//当月档次
	private String callTimes;	//呼转时长
	private String discharge;	//流量费
	
	/**
	 * FeeDomain also has these four. The two copies are separate fields, and neither class copies
	 * values into the other.
	 */
	private String remainFee;	//余额
	private String acctBalanceFee;	//账户余额
	private String curMonthFee;	//当月累计消费
	private String creditFee;	//信用额度

	/**
	 * Domestic charges use a d prefix and international ones an i prefix, and each prefix covers
	 * voice, SMS and data charges.
	 */
	private String basicMonthlyFee;	//月租费
	private String dVoice;	//国内通话费
	private String dSMS;	//国内短信费
	private String dDischarge;	//国内流量费
	private String iVoice;	//国际及港澳台通话费
	private String iSMS;	//国际及港澳台短信费
	private String iDischarge;	//国际及港澳台流量费
	private String totalFee;	//total fee
	

	
	public String getFeeName() {
		return feeName;
	}

	public String getFeeDate() {
		return feeDate;
	}

	public String getPayUnit() {
		return payUnit;
	}

	public String getRealUnit() {
		return realUnit;
	}

	public String getCallTimes() {
		return callTimes;
	}

	public String getDischarge() {
		return discharge;
	}

	
	public String getRemainFee() {
		return remainFee;
	}

	public String getAcctBalanceFee() {
		return acctBalanceFee;
	}

	public String getCurMonthFee() {
		return curMonthFee;
	}

	public String getCreditFee() {
		return creditFee;
	}

	public String getBasicMonthlyFee() {
		return basicMonthlyFee;
	}

	/**
	 * These accessors keep the field's lowercase first letter after get or set, giving getdVoice
	 * rather than getDVoice, so the accessor names match the field names exactly.
	 */
	public String getdVoice() {
		return dVoice;
	}

	public String getdSMS() {
		return dSMS;
	}

	public String getdDischarge() {
		return dDischarge;
	}

	public String getiVoice() {
		return iVoice;
	}

	public String getiSMS() {
		return iSMS;
	}

	public String getiDischarge() {
		return iDischarge;
	}
	
	public String getTotalFee() {
		return totalFee;
	}
	public void setFeeName(String feeName) {
		this.feeName = feeName;
	}

	public void setFeeDate(String feeDate) {
		this.feeDate = feeDate;
	}

	public void setPayUnit(String payUnit) {
		this.payUnit = payUnit;
	}

	public void setRealUnit(String realUnit) {
		this.realUnit = realUnit;
	}

	public void setCallTimes(String callTimes) {
		this.callTimes = callTimes;
	}

	public void setDischarge(String discharge) {
		this.discharge = discharge;
	}

	
	public void setRemainFee(String remainFee) {
		this.remainFee = remainFee;
	}

	public void setAcctBalanceFee(String acctBalanceFee) {
		this.acctBalanceFee = acctBalanceFee;
	}

	public void setCurMonthFee(String curMonthFee) {
		this.curMonthFee = curMonthFee;
	}

	public void setCreditFee(String creditFee) {
		this.creditFee = creditFee;
	}

	public void setBasicMonthlyFee(String basicMonthlyFee) {
		this.basicMonthlyFee = basicMonthlyFee;
	}

	public void setdVoice(String dVoice) {
		this.dVoice = dVoice;
	}

	public void setdSMS(String dSMS) {
		this.dSMS = dSMS;
	}

	public void setdDischarge(String dDischarge) {
		this.dDischarge = dDischarge;
	}

	public void setiVoice(String iVoice) {
		this.iVoice = iVoice;
	}

	public void setiSMS(String iSMS) {
		this.iSMS = iSMS;
	}

	public void setiDischarge(String iDischarge) {
		this.iDischarge = iDischarge;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
	@Override
	public String toString() {
		return "FeeGroup [feeName=" + feeName + ", feeDate=" + feeDate
				+ ", payUnit=" + payUnit + ", realUnit=" + realUnit
				+ ", callTimes=" + callTimes + ", discharge=" + discharge
				+ ", remainFee=" + remainFee + ", acctBalanceFee="
				+ acctBalanceFee + ", curMonthFee=" + curMonthFee
				+ ", creditFee=" + creditFee + ", basicMonthlyFee="
				+ basicMonthlyFee + ", dVoice=" + dVoice + ", dSMS=" + dSMS
				+ ", dDischarge=" + dDischarge + ", iVoice=" + iVoice
				+ ", iSMS=" + iSMS + ", iDischarge=" + iDischarge
				+ ", totalFee=" + totalFee + "]";
	}

	
}
