/*
 * Serializable description of an installable package whose public strings all start as empty text
 * and whose validTag starts at 0, so unset fields read as "" rather than null.
 */
package com.draranex.pocketoffice.domain;

import java.io.Serializable;

public class PackageModel implements Serializable {
	public String packageName = "";
	public String targetVersion = "";
	public String showVersion = "";
	public String fileSize = "";
	public String logoUrl = "";
	public String filepath = "";
	public String minVersion = "";
	public String desc = "";
	public String pubDate = "";
	public int validTag = 0;
    
	/**
	 * Returns filepath under a URL-style name; no other field is consulted.
	 */
	public String getFileUrl() {
		return filepath;
	}

	@Override
	public String toString() {
		return "PackageModel [packageName=" + packageName + ", targetVersion="
				+ targetVersion + ", showVersion=" + showVersion
				+ ", fileSize=" + fileSize + ", logoUrl=" + logoUrl
				+ ", filepath=" + filepath + ", minVersion=" + minVersion
				+ ", desc=" + desc + ", pubDate=" + pubDate + ", validTag="
				+ validTag + "]";
	}
	
	
}
