/*
 * Serializable holder that pairs a uid and a cid as two public strings.
 */
package com.draranex.poffice.domain.msg;

import java.io.Serializable;

public class BindingRequestDataDomain implements Serializable {

	public String uid;
	public String cid;

}
