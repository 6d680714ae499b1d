/*
 * Records one phone's call status and hang-up way. CallService builds one per statusList entry and
 * uses 0 when hangupWay is absent.
 */
package com.draranex.poffice.dial.domain;

import java.io.Serializable;

public class StatusDomain implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 手机号
	 */
	public String phone;
	/**
	 * 呼叫状态
	 */
	public int status;

	/**
	 * 挂断方式
	 */
	public int hangupWay;

	public StatusDomain(String phone, int status, int hangupWay) {
		this.phone = phone;
		this.status = status;
		this.hangupWay = hangupWay;
	}
}
