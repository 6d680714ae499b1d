/*
 * Serializable reply holding a code, a PackageModel and a public server list with its times; code
 * and packageInfo have getters but no setters.
 */
package com.draranex.pocketoffice.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientPackage implements Serializable {
	private int code;
	private PackageModel packageInfo;
	
	public String serverTime;
	public String serverListTime;
	public ArrayList<ServerInfo> serverList;
	
	public int getCode() {
		return code;
	}
	
	public PackageModel getPackageModel() {
		return packageInfo;
	}
	
	@Override
	public String toString() {
		return "ClientPackage [code=" + code + ", packageInfo=" + packageInfo + "]";
	}
}
