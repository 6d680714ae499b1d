/*
 * Holds one banner image entry as six string fields, read and written through plain getters and
 * setters. The list reply in HttpBannerPicsDomain carries these entries in its data field.
 */
package com.draranex.pocketoffice.domain.http;

import java.io.Serializable;

/**数据中心banner图httpdomain
 * 
 */
public class HttpBannerPicDomain implements Serializable{
	/**
	 * Typed as String even though the sample value beside it is a bare number.
	 */
	private String id;	// "id": 1,
	private String name;	// 1,
	private String version;	// "version": "1.1.1",
	private String linkAddress;	// "linkAddress": "testlink.html",
	private String describe;	// "describe": "测试描述",
	private String imageUrl;	// "imageUrl"
	/**
	 * Leaves every field null, so the setters fill it in one at a time.
	 */
	public HttpBannerPicDomain() {
		super();
	}
	/**
	 * Stores all six values exactly as given, with no null or format checks.
	 */
	public HttpBannerPicDomain(String id, String name, String version, String linkAddress, String describe,
			String imageUrl) {
		super();
		this.id = id;
		this.name = name;
		this.version = version;
		this.linkAddress = linkAddress;
		this.describe = describe;
		this.imageUrl = imageUrl;
	}
	
	public String getDescribe() {
		return describe;
	}
	public String getId() {
		return id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getLinkAddress() {
		return linkAddress;
	}
	public String getName() {
		return name;
	}
	public String getVersion() {
		return version;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setLinkAddress(String linkAddress) {
		this.linkAddress = linkAddress;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	@Override
	public String toString() {
		// The label reads BannerPicDomain rather than the class name, and null fields print as
		// "null".
		return "BannerPicDomain [id=" + id + ", name=" + name + ", version=" + version + ", linkAddress=" + linkAddress
				+ ", describe=" + describe + ", imageUrl=" + imageUrl + "]";
	}
	
}
