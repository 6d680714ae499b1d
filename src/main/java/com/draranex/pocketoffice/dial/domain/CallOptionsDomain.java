/*
 * Holds the four string options for a call request in public fields, all set by the single
 * constructor.
 */
package com.draranex.pocketoffice.dial.domain;

import java.io.Serializable;

public class CallOptionsDomain implements Serializable {
	/**
	 * Fixed version id, so serialized instances stay compatible as long as the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	public String action;
	public String callee;// 接收方的用户号码
	public String dial_back;// 是否只回拨
	public String sid;// 唯一标示id
	
	public CallOptionsDomain(String action, String callee, String sid, String dial_back) {
		super();
		this.action = action;
		this.callee = callee;
		this.sid = sid;
		this.dial_back = dial_back;
	}

	
}
