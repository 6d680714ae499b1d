package com.draranex.pocketoffice.domain.http;

/** Answer of /ocs/quickpay19orderGet and /ocs/quickpay19pay: the quick-pay order id. */
public class HttpFastPayOrderGetResult extends HttpBase {
	public String order_id;

	public String getOrder_id() {
		return order_id;
	}
}
