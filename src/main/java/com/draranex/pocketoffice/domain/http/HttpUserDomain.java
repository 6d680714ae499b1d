/*
 * Wraps one HttpUserDataDomain under data, beside the HttpBase status fields.
 */
package com.draranex.pocketoffice.domain.http;

public class HttpUserDomain extends HttpBase {
	public HttpUserDataDomain data;
}
