/*
 * Extends the shared base result type with a payload object that starts non-null but declares no
 * fields.
 */
package com.draranex.poffice.http.domain;

import java.io.Serializable;

import com.draranex.domain.dial.HttpBaseResultDomain;

public class ConfRecordDomain extends HttpBaseResultDomain {
	public DATA data = new DATA();

	public class DATA implements Serializable {
	}
}
