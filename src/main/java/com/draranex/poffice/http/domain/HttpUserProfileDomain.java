/*
 * Profile payload for a user on top of HttpBase's code and msg: phone, name, papers type, code and
 * image, address and random key. The fields are public and also have accessors. The six-argument
 * constructor fills every field except papersType, which keeps its default.
 */
package com.draranex.poffice.http.domain;

public class HttpUserProfileDomain extends HttpBase {
	public String userPhone;
	public String userName;
	/**
	 * Defaults to "1". Neither constructor changes it, so only setPapersType or direct assignment
	 * can.
	 */
	public String papersType = "1";
	public String papersCode;
	public String userAddress;
	public String papersImage;
	public String randomKey;

	public HttpUserProfileDomain() {
		super();
	}

	/**
	 * Takes the fields in declaration order, minus papersType. All six are strings, so swapped
	 * arguments still compile. The inherited code and msg stay at 0 and null.
	 */
	public HttpUserProfileDomain(String userPhone, String userName,
			String papersCode, String userAddress, String papersImage,
			String randomKey) {
		super();
		this.userPhone = userPhone;
		this.userName = userName;
		this.papersCode = papersCode;
		this.userAddress = userAddress;
		this.papersImage = papersImage;
		this.randomKey = randomKey;
	}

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

	/**
	 * Includes papersType and randomKey but not the inherited code or msg.
	 */
	@Override
	public String toString() {
		return "HttpUserProfileDomain [userPhone=" + userPhone + ", userName="
				+ userName + ", papersType=" + papersType + ", papersCode="
				+ papersCode + ", userAddress=" + userAddress
				+ ", papersImage=" + papersImage + ", randomKey=" + randomKey
				+ "]";
	}

}
