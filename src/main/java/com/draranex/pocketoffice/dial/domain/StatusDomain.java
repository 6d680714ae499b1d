/*
 * One conference member's state as returned by a status query: phone number, status code and
 * hang-up way, all set by the constructor and kept in public fields.
 */
package com.draranex.pocketoffice.dial.domain;

import java.io.Serializable;

/**
 * 
 * 主要用于获取参会成员状态
 * 用于返回查询成员状态
 *
 *
 */
public class StatusDomain implements Serializable{
 
	private static final long serialVersionUID = 1L;
	
	public String phone;
	public int status; 
	public int hangupWay;
	
	public StatusDomain(String phone, int status, int hangupWay) {
		super();
		this.phone = phone;
		this.status = status;
		this.hangupWay = hangupWay;
	}
}
