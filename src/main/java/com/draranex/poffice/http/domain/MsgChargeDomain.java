/*
 * Response carrying a uid, a count and a list of charge detail entries, alongside the inherited
 * code and msg.
 */
package com.draranex.poffice.http.domain;

import java.util.List;

public class MsgChargeDomain extends HttpBase {

	public String uid;
	/**
	 * count is a separate field; nothing here keeps it equal to the size of data.
	 */
	public int count;
	public List<MsgChargeSuccessOrFailDetailDomain> data;

	public int getCount() {
		return count;
	}

	public List<MsgChargeSuccessOrFailDetailDomain> getData() {
		return data;
	}

	public String getUid() {
		return uid;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(List<MsgChargeSuccessOrFailDetailDomain> data) {
		this.data = data;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
