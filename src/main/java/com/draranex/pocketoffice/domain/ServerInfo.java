/*
 * Describes one server by name, domain, ip, four ports and a type, filled from a JSON object or
 * through setters. Ports and type are kept as strings (default "0") and turned into ints only when
 * read. getHost and getHostFlag choose between domain and ip, and getPort(n) picks one of the four
 * port strings by slot number.
 */
package com.draranex.pocketoffice.domain;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo implements Serializable {
	private static final String NAME = "name";
	private static final String DOMAIN = "domain";
	private static final String IP = "ip";
	private static final String PORT1 = "port1";
	private static final String PORT2 = "port2";
	private static final String PORT3 = "port3";
	private static final String PORT4 = "port4";
	private static final String TYPE = "type";
	
	public static int count = 0;
	public int srv_id;
	public String name;
	public String domain;
	public String ip;
	
	public String port1 = "0";
	public String port2 = "0";
	public String port3 = "0";
	public String port4 = "0";
	public String type = "0";
	public int flag = -1;
	
	public ServerInfo() {
		
	}

	/**
	 * Reads each key in order; if one is missing, the JSONException is caught, fields read before
	 * it keep their values, later ones keep their defaults, and flag stays -1 because it is set
	 * last.
	 */
	public ServerInfo(JSONObject json,int flag){
		try {
			this.name = json.getString(NAME);
			this.domain = json.getString(DOMAIN);
			this.ip = json.getString(IP);
			
			this.port1 = json.getString(PORT1);
			this.port2 = json.getString(PORT2);
			this.port3 = json.getString(PORT3);
			this.port4 = json.getString(PORT4);
			this.type = json.getString(TYPE);
			this.flag = flag;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getFlag(){
		return flag;
	}
	
	public String getHost() {
		return TextUtils.isEmpty(domain) ? ip : domain;
	}
	
	public boolean getHostFlag() {
		return !TextUtils.isEmpty(domain);
	}
	
	/**
	 * Slots 1-4 map to port1..port4, and any other number returns 8080; for example, getPort(5) is
	 * 8080, while getPort(3) with port3 "0" is 0.
	 */
	public int getPort(int number) {
		int p = 8080;
		switch (number) {
		case 1:
			p = getSrvPort1();
			break;
		case 2:
			p = getSrvPort2();
			break;
		case 3:
			p = getSrvPort3();
			break;
		case 4:
			p = getSrvPort4();
			break;
		default:
			break;
		}
		return p;
	}
	
	
	public String getSrvDomain() {
		return domain;
	}
	
	public int getSrvId() {
		return srv_id;
	}

	public String getSrvIp() {
		return ip;
	}
	
	public String getSrvName() {
		return name;
	}
	
	/**
	 * Null or empty text gives 0; other text is parsed with Integer.valueOf, which throws
	 * NumberFormatException if it is not a decimal integer.
	 */
	public int getSrvPort1() {
		return !TextUtils.isEmpty(port1) ? Integer.valueOf(port1) : 0;
	}
	
	public int getSrvPort2() {
		return !TextUtils.isEmpty(port2) ? Integer.valueOf(port2) : 0;
	}
	
	public int getSrvPort3() {
		return !TextUtils.isEmpty(port3) ? Integer.valueOf(port3) : 0;
	}
	
	public int getSrvPort4() {
		return !TextUtils.isEmpty(port4) ? Integer.valueOf(port4) : 0;
	}
	
	public int getSrvType() {
		return !TextUtils.isEmpty(type) ? Integer.valueOf(type) : 0;
	}
	
	public void setFlag(int flag){
		this.flag = flag;
	}
	
	public void setSrvDomain(String domain) {
		this.domain = domain;
	}
	
	public void setSrvId(int srvId) {
		this.srv_id = srvId;
	}

	public void setSrvIp(String ip) {
		this.ip = ip;
	}
	
	public void setSrvName(String name) {
		this.name = name;
	}
	
	public void setSrvPort1(int port1) {
		this.port1 = port1 + "";
	}
	
	public void setSrvPort2(int port2) {
		this.port2 = port2 + "";
	}
	
	public void setSrvPort3(int port3) {
		this.port3 = port3 + "";
	}
	
	public void setSrvPort4(int port4) {
		this.port4 = port4 + "";
	}
	
	public void setSrvType(int type) {
		this.type = type + "";
	}
}
