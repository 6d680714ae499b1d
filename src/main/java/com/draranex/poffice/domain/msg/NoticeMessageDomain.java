/*
 * Push notice fields with non-null defaults (type "", uid "", id "0"), which stay in place for
 * keys the parsed JSON lacks.
 */
package com.draranex.poffice.domain.msg;

import java.io.Serializable;

public class NoticeMessageDomain implements Serializable {

	public String type = "";
	public String uid = "";
	public String id = "0";

}
