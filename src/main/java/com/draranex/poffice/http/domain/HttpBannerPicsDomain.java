/*
 * Wraps a list of banner entries in the code and msg envelope inherited from HttpBase, and
 * toString prints all three.
 */
package com.draranex.poffice.http.domain;

import java.util.ArrayList;

public class HttpBannerPicsDomain extends HttpBase {
	/**
	 * Null unless the constructor or setter supplies it; the list is stored by reference, not
	 * copied.
	 */
	private ArrayList<HttpBannerPicDomain> data;

	public HttpBannerPicsDomain() {
		super();
	}

	public HttpBannerPicsDomain(ArrayList<HttpBannerPicDomain> data) {
		super();
		this.data = data;
	}

	/**
	 * @return data
	 */
	public ArrayList<HttpBannerPicDomain> getData() {
		return data;
	}

	/**
	 * @param data
	 *            要设置的 data
	 */
	public void setData(ArrayList<HttpBannerPicDomain> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "BannerPicsDomain [code=" + code + ", msg=" + msg + ", data="
				+ data + "]";
	}

}
