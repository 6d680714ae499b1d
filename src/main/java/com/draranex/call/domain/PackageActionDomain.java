/*
 * Serializable value object for a package activity, holding its description, link, rule and timing
 * as public fields.
 */
package com.draranex.call.domain;

import java.io.Serializable;

//活动套餐
public class PackageActionDomain implements Serializable
{
	public String id;
	public String content;
	public String pakageActionURL;
	public String introduction;
	public int type;
	public int actType;
	public String createTime;
	public String rule;
	
	public PackageActionDomain()
	{
	}
	
	/**
	 * The packageActionName argument is stored in pakageActionURL; type and rule keep their
	 * defaults.
	 */
	public PackageActionDomain(String id, String content,
			String packageActionName, String introduction, int actType,
			String createTime)
	{
		super();
		this.id = id;
		this.content = content;
		this.pakageActionURL = packageActionName;
		this.introduction = introduction;
		this.actType = actType;
		this.createTime = createTime;
	}

	@Override
	public String toString()
	{
		// Omits actType and rule from the output.
		return "PackageActionDomain [id=" + id + ", content=" + content
				+ ", pakageActionURL=" + pakageActionURL
				+ ", introduction=" + introduction + ", createTime="
				+ createTime + ", type=" + type + "]";
	}
	
}
