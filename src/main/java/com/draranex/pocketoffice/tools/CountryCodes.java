/*
 * Three parallel arrays read by the same index: entry i gives a country name, its dialing prefix
 * and the network code that ContactCallLogManager compares with the subscriber ID's first three
 * digits.
 */
package com.draranex.pocketoffice.tools;

public class CountryCodes {
	public static final String[] countryNames = { "Australia", "China",
			"Hongkong", "India", "India", "India", "Indonesia", "Philippines",
			"Singapore", "Taiwan", "American", "Japan", "Japan" };
	public static final String[] countryCodes = { "+61", "+86", "+852", "+91",
			"+91", "+91", "+62", "+63", "+65", "+886", "+1", "+81", "+81" };
	public static final String[] networkCodes = { "505", "460", "454", "404",
			"405", "406", "510", "515", "525", "466", "544", "440", "441" };
}
