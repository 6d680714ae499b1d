/*
 * Serializable description of an update package. Every String field starts as an empty string
 * rather than null, and validTag starts at 0.
 */
package com.draranex.poffice.service;

import java.io.Serializable;

/**
 * 包模型
 */
public class PackageModel implements Serializable {
	/* 文件大小 */
	public String fileSize = "";
	
	/* logo图片 */
	public String logoUrl = "";
	
	/* 文件地址 */
	public String filepath = "";
		
	/* 支持的最小版本 */
	public String minVersion = "";

	/* 更新描述 */
	public String desc = "";
	
	/**
	 * filepath is returned as the file URL; every other field is read directly as a public field.
	 */
	public String getFileUrl(){
		return filepath;
	}
	
	@Override
	public String toString() {
		// targetVersion, showVersion, pubDate and validTag are not included in this text.
		return "PackageModel [ packageName=" + packageName + ", fileSize=" + fileSize + ", logoUrl="
				+ logoUrl + ", filepath=" + filepath + ", minVersion="
				+ minVersion + ", desc=" + desc + " ]";
	}

	/* 包名称 */
	public String packageName = "";

	/* 目标版本 */
	public String targetVersion = "";

	public String showVersion = "";

	public String pubDate = "";

	public int validTag = 0;


}
