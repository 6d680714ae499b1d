/*
 * Carries the ten string values of a quick-pay order listed in the comment block below, from the
 * token through to the bound phone number. The only constructor takes all ten, so an instance
 * cannot be created empty and filled in later; after that, each value can be replaced through its
 * setter. Nothing here parses or checks the values, so numbers such as amount stay as text.
 */
package com.draranex.pocketoffice.domain.http;

import java.io.Serializable;

/**快速交易生成订单返回的http数据
 * 
 */
public class HttpFastPayOrderGetDomain implements Serializable{
//	token	用于校验	string
//	amount	金额:分	string
//	pc_id	充值号码	string
//	bank_card_num	借记卡卡号	string
//	mobile	手机号	string Y
//	acct_type	账户类型:12-借记卡，13-贷记卡	string
//	acct_attr	账户属性：1-个人银行，2-企业银行	string
//	card_holder	持卡人	string
//	id_cardnum	身份证号	string
//	phone	绑卡手机号	string
	
	private String token;
	/**
	 * Counted in fen as text, so "100" stands for one yuan, and it must be parsed before any
	 * arithmetic.
	 */
	private String amount;
	private String pc_id;
	private String bank_card_num;
	private String mobile;
	/**
	 * Expected to hold "12" or "13" as the list above gives, but any string is accepted.
	 */
	private String acct_type;
	private String acct_attr;
	private String card_holder;
	private String id_cardnum;
	private String phone;
	/**
	 * The parameter order puts acct_type before acct_attr. Because both are String, swapping the
	 * two arguments at a call site still compiles without any warning.
	 */
	public HttpFastPayOrderGetDomain(String token, String amount, String pc_id, String bank_card_num, String mobile,
			String acct_type, String acct_attr, String card_holder, String id_cardnum, String phone) {
		super();
		this.token = token;
		this.amount = amount;
		this.pc_id = pc_id;
		this.bank_card_num = bank_card_num;
		this.mobile = mobile;
		this.acct_attr = acct_attr;
		this.acct_type = acct_type;
		this.card_holder = card_holder;
		this.id_cardnum = id_cardnum;
		this.phone = phone;
	}
	public String getAcct_attr() {
		return acct_attr;
	}
	public String getAcct_type() {
		return acct_type;
	}
	public String getAmount() {
		return amount;
	}
	public String getBank_card_num() {
		return bank_card_num;
	}
	public String getCard_holder() {
		return card_holder;
	}
	public String getId_cardnum() {
		return id_cardnum;
	}
	public String getMobile() {
		return mobile;
	}
	public String getPc_id() {
		return pc_id;
	}
	public String getPhone() {
		return phone;
	}
	public String getToken() {
		return token;
	}
	public void setAcct_attr(String acct_attr) {
		this.acct_attr = acct_attr;
	}
	public void setAcct_type(String acct_type) {
		this.acct_type = acct_type;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setBank_card_num(String bank_card_num) {
		this.bank_card_num = bank_card_num;
	}
	public void setCard_holder(String card_holder) {
		this.card_holder = card_holder;
	}
	public void setId_cardnum(String id_cardnum) {
		this.id_cardnum = id_cardnum;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setPc_id(String pc_id) {
		this.pc_id = pc_id;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	
}
