/*
 * Carries a remote control command: message id, operation, target and operator strings plus a
 * nested DataDomain of integer switches, with HttpBase as its base class.
 */
package com.draranex.pocketoffice.domain.msg;

import com.draranex.pocketoffice.domain.http.HttpBase;

import java.io.Serializable;

/**
 * 远程设置数据对象
 * 
 *
 */
@SuppressWarnings("all")
public class ControlCommandDomain extends HttpBase {
	
	public String msgId;
	public String op;//操作字符串，set表示设置
	public String target;//对应的uid
	public String operator;//对应的操作人
	public DataDomain data;
	
	/**
	 * A non-static inner class, so each instance needs an enclosing ControlCommandDomain, and
	 * serializing it also serializes that outer object.
	 */
	public  class DataDomain implements Serializable{
		public int info;//0：关闭 1：打开
		public int error;//0：关闭 1：打开
		public int net;
		public int debug;
		public int crash;
		public int  upload;
		
		
	}

	
	

}
