/*
 * Serializable holder for one status string; the constructor ignores its ControlResultDetailDomain
 * argument.
 */
package com.draranex.poffice.domain.msg;

import java.io.Serializable;

public class ControlResultDetailDomain$Crash implements Serializable {

	public String status;

	public ControlResultDetailDomain$Crash(ControlResultDetailDomain domain) {
	}
}
