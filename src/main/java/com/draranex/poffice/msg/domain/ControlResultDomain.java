/*
 * Reply to a control command: op, msgId, operator and target plus per-channel status details,
 * extending the imported HttpBase.
 */
package com.draranex.poffice.msg.domain;

import com.draranex.pocketoffice.domain.http.HttpBase;

public class ControlResultDomain extends HttpBase {
	public String op;
	public String msgId;
	public String operator;
	public String target;
	public ControlResultDetailDomain data;
}
