/*
 * Response envelope whose data field holds one customer's details; it is null until assigned.
 */
package com.draranex.poffice.http.domain;

public class HttpUserDomain extends HttpBase {
	public HttpUserDataDomain data;
}
