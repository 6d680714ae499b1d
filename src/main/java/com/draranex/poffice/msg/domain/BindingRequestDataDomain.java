/*
 * Serializable request payload that pairs a cid with a uid.
 */
package com.draranex.poffice.msg.domain;

import java.io.Serializable;

public class BindingRequestDataDomain implements Serializable {
	public String cid;
	public String uid;
}
