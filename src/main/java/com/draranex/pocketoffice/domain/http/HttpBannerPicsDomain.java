/*
 * A list reply for banner entries: the status fields from HttpBase plus the data list, which stays
 * null until set.
 */
package com.draranex.pocketoffice.domain.http;

import java.util.ArrayList;

/**数据中心banner图httpdomain
 * 
 */
public class HttpBannerPicsDomain  extends HttpBase {
	private ArrayList<HttpBannerPicDomain> data;// "data": [
	public HttpBannerPicsDomain() {
		super();
	}
	public HttpBannerPicsDomain(ArrayList<HttpBannerPicDomain> data) {
		super();
		this.data = data;
	}
	public ArrayList<HttpBannerPicDomain> getData() {
		return data;
	}
	public void setData(ArrayList<HttpBannerPicDomain> data) {
		this.data = data;
	}
	@Override
	public String toString() {
		// Each list element prints through HttpBannerPicDomain.toString.
		return "BannerPicsDomain [code=" + code + ", msg=" + msg + ", data=" + data  + "]";
	}
}
