package com.draranex.pocketoffice.domain.http;

/** Answer of /eas/c/pay/weixinpay: the prepay order that is handed to WeChat. */
public class HttpWechatPayRspDomain extends HttpBase {
	public Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements java.io.Serializable {
		public String appid;
		public String partnerid;
		public String prepayid;
		public String noncestr;
		public String timestamp;
		public String packages;
		public String sign;
	}
}
