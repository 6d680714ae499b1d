/*
 * A login reply: the HttpBase status fields plus the user's real name, TMSI, login state, city
 * code, random key and a type flag. state, cityCode and randomKey are public and also have
 * getters, so they can be read either way.
 */
package com.draranex.pocketoffice.domain.http;

public class HttpLoginDomain extends HttpBase {
	private String realName; // 	用户真实姓名
	private String tmsi; // 	TMSI认证用户
	public String state;//1-首次登陆，2-修改密码，0-正常登陆
	public String cityCode;//城市编码
	public String randomKey;//随机密码
	/**
	 * These three constants use the same digit strings, "0", "1" and "2", that the state comment
	 * lists.
	 */
	public static final String TYPE_LOGIN_NORMAL = "0";
	public static final String TYPE_LOGIN_RANDOM_CODE = "1";
	public static final String TYPE_LOGIN_INIT_PASSWD = "2";
	private String type;//-1 需要登录；0 快速登录免登录.1 批量登录;2创建批量号激活
	
	
	public String getCityCode() {
		return cityCode;
	}
	public String getRandomKey() {
		return randomKey;
	}
	public String getRealName() {
		return realName;
	}
	public String getState() {
		return state;
	}
	public String getTmsi() {
		return tmsi;
	}
	public String getType() {
		return type;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public void setRandomKey(String randomKey) {
		this.randomKey = randomKey;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setTmsi(String tmsi) {
		this.tmsi = tmsi;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		// Prints only tmsi, state, randomKey and cityCode.
		return "HttpLoginDomain [tmsi=" + tmsi + ", state=" + state + ", randomKey=" + randomKey + ", cityCode="
				+ cityCode + "]";
	}
	
	
}
