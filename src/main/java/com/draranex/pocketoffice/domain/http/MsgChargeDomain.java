/*
 * A recharge reply listing per-message results: a uid, a total count and the detail list, beside
 * the HttpBase status fields. Nothing ties count to data.size(); count stays 0 and data stays null
 * until set.
 */
package com.draranex.pocketoffice.domain.http;

import java.util.List;

public class MsgChargeDomain extends HttpBase {
	public String uid;
	public int count; // 总短信条数
	public List<MsgChargeSuccessOrFailDetailDomain> data; // 具体的充值成功或者失败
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
