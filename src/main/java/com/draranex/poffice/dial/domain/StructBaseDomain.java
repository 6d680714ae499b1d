/*
 * Base for structure entries such as the "30" and "4" subclasses. It stores a structure-type code,
 * which each subclass constructor passes in, and optional highlight data, on top of the HttpBase
 * response fields.
 */
package com.draranex.poffice.dial.domain;

import com.draranex.poffice.domain.http.HttpBase;

import java.io.Serializable;

public class StructBaseDomain extends HttpBase implements Serializable, Comparable {

	public String structType;
	public HighlightInfo highlightInfo;

	public StructBaseDomain(String structType) {
		this.structType = structType;
	}

	/**
	 * Every pair compares equal, so a stable sort such as Collections.sort keeps these entries in
	 * their input order.
	 */
	@Override
	public int compareTo(Object another) {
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
