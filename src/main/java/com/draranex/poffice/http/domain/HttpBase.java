/*
 * Common envelope of a numeric result code and a message, extended by the response classes.
 */
package com.draranex.poffice.http.domain;

import java.io.Serializable;

public class HttpBase implements Serializable {
	public int code;
	public String msg;
}
