/*
 * Holds a control code plus callee and sid strings in public fields, all set by the one
 * constructor.
 */
package com.draranex.pocketoffice.dial.domain;

import java.io.Serializable;

public class ControlOptionsDomain implements Serializable {
	private static final long serialVersionUID = 1L;
	public int control;
	public String callee;// 接收方的用户号码
	public String sid;// 唯一标示id

	public ControlOptionsDomain(int control, String callee, String sid) {
		this.control = control;
		this.callee = callee;
		this.sid = sid;
	}
}
