/*
 * Describes one server: its name, domain or IP, four ports and a type, built by hand or from a
 * JSONObject. Ports and type are stored as strings and turned into ints when read. Reading an
 * empty value gives 0, while getPort falls back to 8080 for a selector outside 1 to 4. getHost
 * prefers the domain and uses the IP when the domain is empty.
 */
package com.draranex.poffice.common.domain;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo implements Serializable {

	public int srv_id; // 服务器ID
	public String name; // 服务器名称
	public String domain; // 服务器域名
	public String ip; // 服务器IP
	/**
	 * Ports and type default to "0", so a server with no port data reads as port 0, not 8080.
	 */
	public String port1 = "0"; // 端口1
	public String port2= "0"; // 端口2
	public String port3 = "0"; // 端口3
	public String port4 = "0"; // 端口4
	public String type = "0"; // 服务器类型
	/**
	 * Stays -1 unless the JSON constructor finishes or setFlag is called.
	 */
	public int flag = -1;
	public static int count = 0;

	private static final String NAME = "name";
	private static final String DOMAIN = "domain";
	private static final String IP = "ip";
	private static final String PORT1 = "port1";
	private static final String PORT2 = "port2";
	private static final String PORT3 = "port3";
	private static final String PORT4 = "port4";
	private static final String TYPE = "type";

	public ServerInfo() {
	}

	/**
	 * Every key is read with getString, which throws when the key is missing. The catch then
	 * leaves the earlier fields filled and the later ones at their defaults. Because flag is
	 * assigned last, a flag still at -1 shows that parsing stopped early. srv_id is never read
	 * from JSON here.
	 */
	public ServerInfo(JSONObject object, int flag) {
		try {
			name = object.getString(NAME);
			domain = object.getString(DOMAIN);
			ip = object.getString(IP);
			port1 = object.getString(PORT1);
			port2 = object.getString(PORT2);
			port3 = object.getString(PORT3);
			port4 = object.getString(PORT4);
			type = object.getString(TYPE);
			this.flag = flag;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getFlag() {
		return flag;
	}

	public String getHost() {
		// With domain empty or null, the result is ip, which may itself be null.
		return TextUtils.isEmpty(domain) ? ip : domain;
	}

	public boolean getHostFlag() {
		// Reports whether getHost will return the domain rather than the IP.
		return TextUtils.isEmpty(domain) ? false : true;
	}

	/**
	 * The parameter shadows the field flag and selects a port slot. For example, 2 returns
	 * getSrvPort2(), while 0 or 5 returns 8080.
	 */
	public int getPort(int flag) {
		int port = 8080;
		switch (flag) {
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
		// Empty or null gives 0. Any other non-numeric text makes Integer.valueOf throw
		// NumberFormatException, and the same holds for the other port getters and getSrvType.
		return TextUtils.isEmpty(port1) ? 0 : Integer.valueOf(port1);
	}

	public int getSrvPort2() {
		return TextUtils.isEmpty(port2) ? 0 : Integer.valueOf(port2);
	}

	public int getSrvPort3() {
		return TextUtils.isEmpty(port3) ? 0 : Integer.valueOf(port3);
	}

	public int getSrvPort4() {
		return TextUtils.isEmpty(port4) ? 0 : Integer.valueOf(port4);
	}

	public int getSrvType() {
		return TextUtils.isEmpty(type) ? 0 : Integer.valueOf(type);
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
		// The int is stored back as decimal text, so after setSrvPort1(443) the getter returns
		// 443.
		this.port1 = String.valueOf(port);
	}

	public void setSrvPort2(int port) {
		this.port2 = String.valueOf(port);
	}

	public void setSrvPort3(int port) {
		this.port3 = String.valueOf(port);
	}

	public void setSrvPort4(int port) {
		this.port4 = String.valueOf(port);
	}

	public void setSrvType(int type) {
		this.type = String.valueOf(type);
	}

}
