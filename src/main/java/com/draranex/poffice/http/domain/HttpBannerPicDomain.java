package com.draranex.poffice.http.domain;

import java.io.Serializable;

/**
 * One banner entry. Every field is a string that is stored as given, with no parsing or
 * validation.
 */
public class HttpBannerPicDomain implements Serializable {
	/** 广告id */
	private String id;
	/** 广告名称 */
	private String name;
	/** 广告的版本号 */
	private String version;
	/** 点击跳转地址 */
	private String linkAddress;
	/** 广告描述文字 */
	private String describe;
	/** 广告显示的小图 */
	private String imageUrl;

	public HttpBannerPicDomain() {
		super();
	}

	/**
	 * Arguments are all Strings, so swapping two of them still compiles. Keep the order id, name,
	 * version, linkAddress, describe, imageUrl. Nulls are stored as passed.
	 */
	public HttpBannerPicDomain(String id, String name, String version,
			String linkAddress, String describe, String imageUrl) {
		super();
		this.id = id;
		this.name = name;
		this.version = version;
		this.linkAddress = linkAddress;
		this.describe = describe;
		this.imageUrl = imageUrl;
	}

	/**
	 * @return describe
	 */
	public String getDescribe() {
		return describe;
	}

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @return linkAddress
	 */
	public String getLinkAddress() {
		return linkAddress;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param describe
	 *            要设置的 describe
	 */
	public void setDescribe(String describe) {
		this.describe = describe;
	}

	/**
	 * @param id
	 *            要设置的 id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param imageUrl
	 *            要设置的 imageUrl
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @param linkAddress
	 *            要设置的 linkAddress
	 */
	public void setLinkAddress(String linkAddress) {
		this.linkAddress = linkAddress;
	}

	/**
	 * @param name
	 *            要设置的 name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param version
	 *            要设置的 version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The label is "BannerPicDomain", not the class name, so anything searching log text should
	 * match that prefix.
	 */
	@Override
	public String toString() {
		return "BannerPicDomain [id=" + id + ", name=" + name + ", version="
				+ version + ", linkAddress=" + linkAddress + ", describe="
				+ describe + ", imageUrl=" + imageUrl + "]";
	}

}
