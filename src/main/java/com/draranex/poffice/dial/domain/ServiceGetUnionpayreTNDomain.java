/*
 * Holds the result code, the UnionPay tn and the notify URL from one payment response.
 */
package com.draranex.poffice.dial.domain;

import java.io.Serializable;

public class ServiceGetUnionpayreTNDomain implements Serializable {

	/**
	 * 错误码
	 */
	public int code;
	/**
	 * 银联tn
	 */
	public String tn;
	/**
	 * 通知URL
	 */
	public String notifyUrl;

}
