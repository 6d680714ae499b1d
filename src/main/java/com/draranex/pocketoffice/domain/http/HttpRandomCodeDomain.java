package com.draranex.pocketoffice.domain.http;

/** Answer of /eas/c/user/authCode: the code and message, and the random key for the profile upload (code 905). */
public class HttpRandomCodeDomain extends HttpBase {
	public String randomKey;

	public String getRandomKey() {
		return randomKey;
	}
}
