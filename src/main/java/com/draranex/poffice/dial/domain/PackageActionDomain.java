/*
 * Carries one package offer as public fields. It is Serializable, so it can travel inside the
 * packageActList of a ServiceGetRechargeActionDomain.
 */
package com.draranex.poffice.dial.domain;

import java.io.Serializable;

public class PackageActionDomain implements Serializable {
	/**
	 * 套餐活动编号
	 */
	public String id;
	/**
	 * 活动名称
	 */
	public String content;
	/**
	 * 活动网址
	 */
	public String pakageActionURL;
	/**
	 * 活动描述
	 */
	public String introduction;
	/**
	 * 优惠的类型
	 */
	public int actType;
	/**
	 * 创建时间
	 */
	public String createTime;
	/**
	 * 活动的类型
	 */
	public int type;
	public String rule;

	public PackageActionDomain() {
	}

	/**
	 * Sets only the six given fields; type stays 0 and rule stays null.
	 */
	public PackageActionDomain(String id, String content, String pakageActionURL, String introduction, int actType,
			String createTime) {
		super();
		this.id = id;
		this.content = content;
		this.pakageActionURL = pakageActionURL;
		this.introduction = introduction;
		this.actType = actType;
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		// Prints type but not actType or rule.
		return "PackageActionDomain [id=" + id + ", content=" + content + ", pakageActionURL=" + pakageActionURL
				+ ", introduction=" + introduction + ", createTime=" + createTime + ", type=" + type + "]";
	}

}
