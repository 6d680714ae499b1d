/*
 * Serializable notice message whose type, uid and id default to "", "" and "0" rather than null.
 */
package com.draranex.pocketoffice.domain.msg;

import java.io.Serializable;

/**
 * 公告消息
 * 
 *
 */
@SuppressWarnings("all")
public class NoticeMessageDomain implements Serializable {

	public String type="";
	public String uid="";
	public String id="0";

}
