package com.draranex.poffice.common.domain;

import java.io.Serializable;

/**
 * Holds one fee breakdown as eighteen string fields. There are no defaults and no parsing, so
 * every value stays null until it is set, and amounts keep whatever format they were stored in.
 * FeeDomain holds one of these next to its own totals. Only accessors and toString act on the
 * data.
 */
public class FeeGroup implements Serializable{
	private String feeName;
	private String feeDate;
	private String payUnit;
	private String realUnit;
	private String callTimes;
	private String discharge;
	/**
	 * These four repeat the names of FeeDomain's top-level totals. They are separate fields, so a
	 * value set on one object does not show up on the other.
	 */
	private String remainFee;
	private String acctBalanceFee;
	private String curMonthFee;
	private String creditFee;
	/**
	 * Every field is a String, so any arithmetic or comparison needs the caller to convert the
	 * text first.
	 */
	private String basicMonthlyFee;
	private String dVoice;
	private String dSMS;
	private String dDischarge;
	private String iVoice;
	private String iSMS;
	private String iDischarge;
	private String totalFee;
	
	
	
	public String getAcctBalanceFee() {
		return acctBalanceFee;
	}
	public String getBasicMonthlyFee() {
		return basicMonthlyFee;
	}
	public String getCallTimes() {
		return callTimes;
	}
	public String getCreditFee() {
		return creditFee;
	}
	public String getCurMonthFee() {
		return curMonthFee;
	}
	
	public String getDischarge() {
		return discharge;
	}
	public String getFeeDate() {
		return feeDate;
	}
	public String getFeeName() {
		return feeName;
	}
	public String getPayUnit() {
		return payUnit;
	}
	public String getRealUnit() {
		return realUnit;
	}
	public String getRemainFee() {
		return remainFee;
	}
	public String getTotalFee() {
		return totalFee;
	}
	/**
	 * These accessors keep the field's lower-case first letter after get, for example
	 * getdDischarge rather than getDDischarge. Any code that looks up properties by method name
	 * has to use these exact spellings.
	 */
	public String getdDischarge() {
		return dDischarge;
	}
	public String getdSMS() {
		return dSMS;
	}
	public String getdVoice() {
		return dVoice;
	}
	public String getiDischarge() {
		return iDischarge;
	}
	public String getiSMS() {
		return iSMS;
	}
	public String getiVoice() {
		return iVoice;
	}
	public void setAcctBalanceFee(String acctBalanceFee) {
		this.acctBalanceFee = acctBalanceFee;
	}
	public void setBasicMonthlyFee(String basicMonthlyFee) {
		this.basicMonthlyFee = basicMonthlyFee;
	}
	public void setCallTimes(String callTimes) {
		this.callTimes = callTimes;
	}
	public void setCreditFee(String creditFee) {
		this.creditFee = creditFee;
	}
	public void setCurMonthFee(String curMonthFee) {
		this.curMonthFee = curMonthFee;
	}
	public void setDischarge(String discharge) {
		this.discharge = discharge;
	}
	public void setFeeDate(String feeDate) {
		this.feeDate = feeDate;
	}
	public void setFeeName(String feeName) {
		this.feeName = feeName;
	}
	public void setPayUnit(String payUnit) {
		this.payUnit = payUnit;
	}
	public void setRealUnit(String realUnit) {
		this.realUnit = realUnit;
	}
	public void setRemainFee(String remainFee) {
		this.remainFee = remainFee;
	}
	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
	public void setdDischarge(String dDischarge) {
		this.dDischarge = dDischarge;
	}
	public void setdSMS(String dSMS) {
		this.dSMS = dSMS;
	}
	public void setdVoice(String dVoice) {
		this.dVoice = dVoice;
	}
	public void setiDischarge(String iDischarge) {
		this.iDischarge = iDischarge;
	}
	public void setiSMS(String iSMS) {
		this.iSMS = iSMS;
	}
	public void setiVoice(String iVoice) {
		this.iVoice = iVoice;
	}
	/**
	 * Prints all eighteen fields in declaration order, and unset ones appear as null.
	 */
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
