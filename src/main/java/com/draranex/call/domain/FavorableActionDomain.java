/*
 * Serializable value object for a promotional activity, with public fields and a field-by-field
 * toString.
 */
package com.draranex.call.domain;

import java.io.Serializable;

//优惠活动
public class FavorableActionDomain implements Serializable
{
	public String id;
	public String content;
	public String title;
	public int type;
	public int actType;
	public String createTime;
	
	public FavorableActionDomain()
	{
	}
	
	/**
	 * type is not set here and stays 0 unless assigned through the public field.
	 */
	public FavorableActionDomain(String id, String content, String title,
			String createTime, int actType)
	{
		super();
		this.id = id;
		this.content = content;
		this.title = title;
		this.createTime = createTime;
		this.actType = actType;
	}

	@Override
	public String toString()
	{
		return "FavorableActionDomain [id=" + id + ", content=" + content
				+ ", title=" + title + ", type=" + type + ", actType="
				+ actType + ", createTime=" + createTime + "]";
	}
	
}
