/*
 * Serializable set of six int fields, each 0 until assigned; the constructor takes a
 * ControlCommandDomain but stores nothing from it.
 */
package com.draranex.poffice.domain.msg;

import java.io.Serializable;

public class ControlCommandDomain$DataDomain implements Serializable {
	public int info;
	public int error;
	public int net;
	public int upload;
	public int crash;
	public int debug;

	public ControlCommandDomain$DataDomain(ControlCommandDomain domain) {
	}
}
