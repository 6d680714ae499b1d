/*
 * String keys for Intent extras; ReregistrationWebActivity reads its URL and title through WEB_URL
 * and WEB_TITLE.
 */
package com.draranex.pocketoffice.web;

public class WebURL {

	public final static String WEB_DATA = "data";
	public final static String WEB_URL = "url";
	public final static String WEB_TITLE = "titleContent";
	public final static String WEB_TIMESTAMP = "timestamp";
}
