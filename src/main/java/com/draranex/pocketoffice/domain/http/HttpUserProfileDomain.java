/*
 * Carries a user's profile: phone, name, ID document type, number and image, address and a random
 * key, along with the HttpBase status fields. All fields are public and also have getters and
 * setters.
 */
package com.draranex.pocketoffice.domain.http;

public class HttpUserProfileDomain extends HttpBase {
	public String userPhone;// 用户手机号
	public String userName; 	// 用户姓名
	/**
	 * Defaults to "1" at construction. The six-argument constructor does not take a type, so a
	 * different value has to be set through setPapersType afterwards.
	 */
	public String papersType = "1";	// 1身份证，2临时身份证 3户口本 4护照 5 军官证 6工商营业执照
	/**
	 * Leaves every field null except papersType.
	 */
	public HttpUserProfileDomain() {
		super();
	}
	/**
	 * Field initializers run before this body even though papersCode and the fields after it are
	 * declared further down. So papersType is already "1" here, and the assignments below are not
	 * overwritten.
	 */
	public HttpUserProfileDomain(String userPhone, String userName, String papersCode, String userAddress,
			String papersImage, String randomKey) {
		super();
		this.userPhone = userPhone;
		this.userName = userName;
		this.papersCode = papersCode;
		this.userAddress = userAddress;
		this.papersImage = papersImage;
		this.randomKey = randomKey;
	}
	public String papersCode; 	// 用户证件号码
	public String userAddress;	// 用户地址
	public String papersImage;	// 证件照
	public String randomKey; // 随机因子
	public String getPapersCode() {
		return papersCode;
	}
	public String getPapersImage() {
		return papersImage;
	}
	public String getPapersType() {
		return papersType;
	}
	public String getRandomKey() {
		return randomKey;
	}
	public String getUserAddress() {
		return userAddress;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setPapersCode(String papersCode) {
		this.papersCode = papersCode;
	}
	public void setPapersImage(String papersImage) {
		this.papersImage = papersImage;
	}
	public void setPapersType(String papersType) {
		this.papersType = papersType;
	}
	public void setRandomKey(String randomKey) {
		this.randomKey = randomKey;
	}
	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	@Override
	public String toString() {
		return "HttpUserProfileDomain [userPhone=" + userPhone + ", userName=" + userName + ", papersType=" + papersType
				+ ", papersCode=" + papersCode + ", userAddress=" + userAddress + ", papersImage=" + papersImage
				+ ", randomKey=" + randomKey + "]";
	}
	
}
