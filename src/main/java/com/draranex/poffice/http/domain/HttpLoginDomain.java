/*
 * Login response carrying tmsi, state, random key and city code on top of the code and msg
 * inherited from HttpBase.
 */
package com.draranex.poffice.http.domain;

public class HttpLoginDomain extends HttpBase {
	/**
	 * tmsi is private and reachable only through its accessors, unlike the three public fields
	 * below.
	 */
	private String tmsi;
	public String state;
	public String randomKey;
	public String cityCode;

	public String getCityCode() {
		return cityCode;
	}

	public String getRandomKey() {
		return randomKey;
	}

	public String getState() {
		return state;
	}

	public String getTmsi() {
		return tmsi;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setRandomKey(String randomKey) {
		this.randomKey = randomKey;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTmsi(String tmsi) {
		this.tmsi = tmsi;
	}

	/**
	 * Leaves out the inherited code and msg.
	 */
	@Override
	public String toString() {
		return "HttpLoginDomain [tmsi=" + tmsi + ", state=" + state
				+ ", randomKey=" + randomKey + ", cityCode=" + cityCode + "]";
	}
}
