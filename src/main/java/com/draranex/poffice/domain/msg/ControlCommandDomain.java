/*
 * Public-field message built on HttpBase that carries the msgId, target, op and operator strings
 * plus one ControlCommandDomain$DataDomain.
 */
package com.draranex.poffice.domain.msg;

import com.draranex.poffice.domain.http.HttpBase;

public class ControlCommandDomain extends HttpBase {

	public String msgId;
	public String target;
	public String op;
	public ControlCommandDomain$DataDomain data;
	public String operator;

}
