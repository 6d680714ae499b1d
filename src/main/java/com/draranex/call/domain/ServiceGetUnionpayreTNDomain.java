/*
 * Serializable response holder with a result code, tn and notifyUrl.
 */
package com.draranex.call.domain;

import java.io.Serializable;

public class ServiceGetUnionpayreTNDomain implements Serializable
{
	public int code;
	public String tn;
	public String notifyUrl;
}
