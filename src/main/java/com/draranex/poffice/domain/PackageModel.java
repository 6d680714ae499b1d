/*
 * Describes a package by name, versions, size, logo, file path, description, publish date and a
 * validity tag. The string fields start as "" and validTag starts at 0, so a fresh instance holds
 * no nulls.
 */
package com.draranex.poffice.domain;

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
	 * Returns filepath unchanged; no path or URL is built from it here.
	 */
	public String getFileUrl() {
		return filepath;
	}

	@Override
	public String toString() {
		return "PackageModel [packageName=" + packageName + ", targetVersion="
				+ targetVersion + ", showVersion=" + showVersion + ", fileSize="
				+ fileSize + ", logoUrl=" + logoUrl + ", filepath=" + filepath
				+ ", minVersion=" + minVersion + ", desc=" + desc
				+ ", pubDate=" + pubDate + ", validTag=" + validTag + "]";
	}

}
