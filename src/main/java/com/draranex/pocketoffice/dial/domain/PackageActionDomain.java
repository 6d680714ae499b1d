/*
 * Serializable record of a package recharge activity with public fields, filled directly or
 * through the six-argument constructor, which stores its state argument in actType and leaves type
 * and rule unset.
 */
package com.draranex.pocketoffice.dial.domain;

import java.io.Serializable;

/**
 * 套餐充值活动信息
 *
 */
public class PackageActionDomain implements Serializable{
	
	/**
	 * 活动id
	 */
	public String id;
	
	/**
	 * 活动内容
	 */
	public String content;
	
	/**
	 * 充值活动图片链接 
	 */
	public String pakageActionURL;
	
	/**
	 * 活动介绍网页地址
	 */
	public String introduction;
	
	/**
	 * 活动状态
	 */
	public int actType;
	
	/**
	 * 创建时间
	 */
	public String createTime;
	
	/**
	 * 活动类型
	 */
	public int type ;
	
	
	public String rule;
	public PackageActionDomain() {


	}
	
	public PackageActionDomain(String id, String content,
			String pakageActionURL, String introduction,int state, String createTime) {
		super();
		this.id = id;
		this.content = content;
		this.pakageActionURL = pakageActionURL;
		this.introduction = introduction;
		this.actType = state;
		this.createTime = createTime;
	}


	/**
	 * The printed text leaves out actType and rule.
	 */
	@Override
	public String toString() {
		return "PackageActionDomain [id=" + id + ", content=" + content
				+ ", pakageActionURL=" + pakageActionURL + ", introduction="
				+ introduction + ", createTime=" + createTime + ", type="
				+ type + "]";
	}
	
	
}
