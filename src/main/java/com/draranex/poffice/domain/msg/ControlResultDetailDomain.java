/*
 * Groups six per-category status holders as public fields of one serializable object.
 */
package com.draranex.poffice.domain.msg;

import java.io.Serializable;

public class ControlResultDetailDomain implements Serializable {
	public ControlResultDetailDomain$Info info;
	public ControlResultDetailDomain$Error error;
	public ControlResultDetailDomain$Net net;
	public ControlResultDetailDomain$Upload upload;
	public ControlResultDetailDomain$Crash crash;
	public ControlResultDetailDomain$Debug debug;

	{
		info = new ControlResultDetailDomain$Info(this);
		error = new ControlResultDetailDomain$Error(this);
		net = new ControlResultDetailDomain$Net(this);
		debug = new ControlResultDetailDomain$Debug(this);
	}

}
