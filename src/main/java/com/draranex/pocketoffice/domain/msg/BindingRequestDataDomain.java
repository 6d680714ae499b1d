/*
 * Serializable pair of public uid and cid strings used as binding request data.
 */
package com.draranex.pocketoffice.domain.msg;

import java.io.Serializable;

public class BindingRequestDataDomain implements Serializable{
	
	public String uid;//用户id
	public String cid;//公司id

}
