/*
 * Holds a server response as a Serializable object: a result code, the update package info, and a
 * server list with its time fields.
 */
package com.draranex.poffice.service;

import com.draranex.poffice.common.domain.ServerInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 代表请求返回包
 */
public class ClientPackage implements Serializable{
	private int code;

	// 包信息
	private PackageModel packageInfo;
	
	public String serverListTime;
	public String serverTime;
	public ArrayList<ServerInfo> serverList;
	
	public int getCode() {
		return code;
	}

	public PackageModel getPackageModel() {
		return packageInfo;
	}
	
	@Override
	public String toString() {
		// Only the code and the package info are printed; the server list and the time fields are
		// left out.
		return "ClientPackage [code=" + code + ", packageInfo=" + packageInfo
				+ "]";
	}
	
}
