/*
 * Base for the list structures: stores the struct type string each subclass passes in, such as
 * "30" or "4", plus optional highlight data, on top of the HttpBase fields.
 */
package com.draranex.pocketoffice.dial.domain;

import com.draranex.pocketoffice.domain.http.HttpBase;

import java.io.Serializable;

/**
 *
 * 格式基类
 * 主要字段有 structType 用于指定结构体类型
 *
 */
public class StructBaseDomain  extends HttpBase implements Serializable,Comparable {

	public String structType;
	public HighlightInfo highlightInfo;

	public StructBaseDomain(String structType) {
		super();
		this.structType = structType;
	}

	/**
	 * Treats every pair as equal, so a stable sort such as Collections.sort leaves the order
	 * unchanged.
	 */
	@Override
	public int compareTo(Object obj) {
		return 0;
	}
	public HighlightInfo getHighlightInfo() {
		return highlightInfo;
	}
	public void setHighlightInfo(HighlightInfo highlightInfo) {
		this.highlightInfo = highlightInfo;
	}

	@Override
	public String toString() {
		return "StructBaseDomain [structType=" + structType + "]";
	}
	
}
