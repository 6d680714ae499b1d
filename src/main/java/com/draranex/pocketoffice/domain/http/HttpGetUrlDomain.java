package com.draranex.pocketoffice.domain.http;

/** Answer of /eas/c/user/getUrl: the page to open. */
public class HttpGetUrlDomain extends HttpBase {
	public String url;

	public String getUrl() {
		return url;
	}
}
