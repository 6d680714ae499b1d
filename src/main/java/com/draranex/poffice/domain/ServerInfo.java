/*
 * Describes one server by name, domain, ip, four ports and a type, filled either from a JSON
 * object or field by field through setters. Ports and type are stored as strings and converted to
 * int when read, and an empty value gives 0. getHost prefers the domain over the ip when a domain
 * is present, and getPort picks a port by index 1 to 4.
 */
package com.draranex.poffice.domain;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo implements Serializable {

	public int srv_id;
	public String name;
	public String domain;
	public String ip;

	public String port1 = "0";
	public String port2 = "0";
	public String port3 = "0";
	public String port4 = "0";

	public String type = "0";

	private static final String NAME = "name";
	private static final String IP = "ip";
	private static final String DOMAIN = "domain";
	private static final String PORT1 = "port1";
	private static final String PORT2 = "port2";
	private static final String PORT3 = "port3";
	private static final String PORT4 = "port4";
	private static final String TYPE = "type";

	public ServerInfo() {

	}

	/**
	 * Reads the keys in order. A missing key throws JSONException after the earlier fields are
	 * set, so the later fields keep their defaults: with no "port2", name, domain, ip and port1
	 * are set, while port2 to port4 and type stay "0" and flag stays -1. srv_id is never read from
	 * JSON.
	 */
	public ServerInfo(JSONObject jsonObject, int cot) {
		try {
			this.name = jsonObject.getString(NAME);
			this.domain = jsonObject.getString(DOMAIN);
			this.ip = jsonObject.getString(IP);
			this.port1 = jsonObject.getString(PORT1);
			this.port2 = jsonObject.getString(PORT2);
			this.port3 = jsonObject.getString(PORT3);
			this.port4 = jsonObject.getString(PORT4);
			this.type = jsonObject.getString(TYPE);
			this.flag = cot;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Although declared after the constructor, this initializer runs before the constructor body,
	 * so cot overwrites the -1.
	 */
	public int flag = -1;
	public static int count = 0;

	public int getFlag() {
		return flag;
	}

	public String getHost() {
		// TextUtils.isEmpty treats null and "" alike, so either one falls back to ip.
		if (TextUtils.isEmpty(domain)) {
			return ip;
		} else {
			return domain;
		}
	}

	public boolean getHostFlag() {
		if (TextUtils.isEmpty(domain)) {
			return false;
		} else {
			return true;
		}
	}

	public int getPort(int index) {
		// An index outside 1 to 4 returns this 8080.
		int port = 8080;
		switch (index) {
		case 1:
			port = getSrvPort1();
			break;
		case 2:
			port = getSrvPort2();
			break;
		case 3:
			port = getSrvPort3();
			break;
		case 4:
			port = getSrvPort4();
			break;
		default:
			break;
		}
		return port;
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

	public int getSrvPort1() {
		int portInt = 0;
		if (!TextUtils.isEmpty(port1)) {
			// A non-numeric string such as "80a" makes Integer.valueOf throw
			// NumberFormatException; only null or "" yields 0.
			portInt = Integer.valueOf(port1);
		}
		return portInt;
	}

	public int getSrvPort2() {
		int portInt = 0;
		if (!TextUtils.isEmpty(port2)) {
			portInt = Integer.valueOf(port2);
		}
		return portInt;
	}

	public int getSrvPort3() {
		int portInt = 0;
		if (!TextUtils.isEmpty(port3)) {
			portInt = Integer.valueOf(port3);
		}
		return portInt;
	}

	public int getSrvPort4() {
		int portInt = 0;
		if (!TextUtils.isEmpty(port4)) {
			portInt = Integer.valueOf(port4);
		}
		return portInt;
	}

	public int getSrvType() {
		int typeInt = 0;
		if (!TextUtils.isEmpty(type)) {
			typeInt = Integer.valueOf(type);
		}
		return typeInt;
	}

	public void setFlag(int flag) {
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

	public void setSrvPort1(int port) {
		this.port1 = "" + port;
	}

	public void setSrvPort2(int port) {
		this.port2 = "" + port;
	}

	public void setSrvPort3(int port) {
		this.port3 = "" + port;
	}

	public void setSrvPort4(int port) {
		this.port4 = "" + port;
	}

	public void setSrvType(int srvType) {
		this.type = "" + srvType;
	}

}
