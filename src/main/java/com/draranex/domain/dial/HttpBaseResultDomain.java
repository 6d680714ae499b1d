/*
 * A base for results, with a numeric code that stays -1 until assigned and a message; both are
 * public fields that every subclass in this package inherits.
 */
package com.draranex.domain.dial;

import java.io.Serializable;

/**
 * 网络结果基类
 */
@SuppressWarnings("serial")
public class HttpBaseResultDomain implements Serializable{
	
	public HttpBaseResultDomain() {
		super();
	}
	
	public int code=-1;//响应码
	public String msg;//描述信息

	@Override
	public String toString() {
		return "HttpBaseResultDomain [code=" + code + ", msg=" + msg + "]";
	}
	
}
