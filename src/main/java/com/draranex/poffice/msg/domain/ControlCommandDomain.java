/*
 * Control command message with op, msgId, operator and target, plus a data block of six integer
 * switches.
 */
package com.draranex.poffice.msg.domain;

import java.io.Serializable;

import com.draranex.domain.dial.HttpBaseResultDomain;

public class ControlCommandDomain extends HttpBaseResultDomain {
	public String op;
	public String msgId;
	public String operator;
	public String target;
	public DataDomain data;

	/**
	 * Non-static inner class, so each instance needs an enclosing command object.
	 */
	public class DataDomain implements Serializable {
		public int upload;
		public int crash;
		public int info;
		public int error;
		public int net;
		public int debug;
	}
}
