/*
 * Holds one entry with id, content, title, type, actType and createTime as public fields. The
 * no-argument constructor leaves all of them at their defaults.
 */
package com.draranex.pocketoffice.dial.domain;

import java.io.Serializable;

public class FavorableActionDomain implements Serializable {
	public String id;
	public String content;
	public String title;
	public int type;
	public int actType;
	public String createTime;

	public FavorableActionDomain() {

	}

	/**
	 * type is not a parameter here, so it stays 0 unless assigned directly.
	 */
	public FavorableActionDomain(String id, String content, String title,
			String createTime, int actType) {
		this.id = id;
		this.content = content;
		this.title = title;
		this.createTime = createTime;
		this.actType = actType;
	}

	@Override
	public String toString() {
		return "FavorableActionDomain [id=" + id + ", content=" + content
				+ ", title=" + title + ", type=" + type + ", actType="
				+ actType + ", createTime=" + createTime + "]";
	}

}
