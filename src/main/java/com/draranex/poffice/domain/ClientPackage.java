/*
 * Bundles a response code, package details, a server list and two time strings received with them.
 */
package com.draranex.poffice.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientPackage implements Serializable {
	/**
	 * code and packageInfo have getters but no setters here, and getPackageModel returns
	 * packageInfo.
	 */
	private int code;
	private PackageModel packageInfo;

	public ArrayList<ServerInfo> serverList;
	public String serverListTime;
	public String serverTime;

	public int getCode() {
		return code;
	}

	public PackageModel getPackageModel() {
		return packageInfo;
	}

	@Override
	public String toString() {
		return "ClientPackage [code=" + code + ", packageInfo=" + packageInfo
				+ "]";
	}

}
