/*
 * Status reply holding one status string for each of six channels: upload, crash, info, error, net
 * and debug.
 */
package com.draranex.poffice.msg.domain;

import java.io.Serializable;

public class ControlResultDetailDomain implements Serializable {
	/**
	 * upload and crash start null while the other four are allocated eagerly, so callers must
	 * null-check these two.
	 */
	public Upload upload;
	public Crash crash;
	
	public Info info = new Info();
	public Error error = new Error();
	public Net net = new Net();
	public Debug debug = new Debug();

	public class Crash implements Serializable {
		public String status;
	}

	public class Debug implements Serializable {
		public String status;
	}

	/**
	 * Inside this class, the name Error refers to this nested type rather than java.lang.Error.
	 */
	public class Error implements Serializable {
		public String status;
	}

	public class Info implements Serializable {
		public String status;
	}

	public class Net implements Serializable {
		public String status;
	}

	public class Upload implements Serializable {
		public String status;
	}
}
