/*
 * Holds the result of a remote settings command, with one nested object per setting and a status
 * string in each. The nested types are non-static inner classes, so each one is created through an
 * enclosing instance, as the field initialisers do.
 */
package com.draranex.pocketoffice.domain.msg;

import java.io.Serializable;

public class ControlResultDetailDomain implements Serializable{
	

	public Info info = new Info();
	public Error error = new Error();
	public Net net = new Net();
	public Debug debug = new Debug();
	/**
	 * Unlike the four fields above, crash and upload start as null, so callers must check them
	 * before reading status.
	 */
	public Crash crash;
	public Upload upload;
	
	public class Info implements Serializable{
		public String status;//true：设置成功； false 设置失败
	}
	
	public class Error implements Serializable{
		public String status;//true：设置成功；false 设置失败
	}
	
	public class Net implements Serializable{
		public String status;//true：设置成功；false 设置失败
	}
	
	public class Debug implements Serializable{
		public String status;//true：设置成功；false 设置失败
	}
	
	public class Crash implements Serializable{
		public String status;//true：设置成功；false 设置失败
	}
	
	public class Upload implements Serializable{
		public String status;//true：设置成功；false 设置失败
	}
	
	
	
	

}
