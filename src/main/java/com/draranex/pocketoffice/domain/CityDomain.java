/*
 * Serializable pair of public string fields, c and n, with no accessors.
 */
package com.draranex.pocketoffice.domain;

import java.io.Serializable;

public class CityDomain implements Serializable {
	public String c;
	public String n;
}
