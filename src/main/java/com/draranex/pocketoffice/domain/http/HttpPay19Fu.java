/*
 * Holds the three strings of a quick-pay confirmation: token, order id and verification code. No
 * constructor is declared, so the default one leaves all three null until their setters run.
 */
package com.draranex.pocketoffice.domain.http;

import java.io.Serializable;

/**快速交易确认返回的http数据
 * 
 */
public class HttpPay19Fu implements Serializable{
//	token	用于校验	string
//	order_id	订单编号	string
//	verifyCode	验证码	string
	
	
	private String token;
	private String order_id;
	private String verifyCode;
	
	public String getOrder_id() {
		return order_id;
	}
	public String getToken() {
		return token;
	}
	public String getVerifyCode() {
		return verifyCode;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	
	
}
