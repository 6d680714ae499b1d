/*
 * Notice message with type, uid and id strings, given non-null defaults; id starts at "0".
 */
package com.draranex.poffice.msg.domain;

import java.io.Serializable;

public class NoticeMessageDomain implements Serializable {
	public String type = "";
	public String uid = "";
	public String id = "0";

}
