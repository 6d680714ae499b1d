/*
 * Pairs a city code with its city name as public serializable fields.
 */
package com.draranex.poffice.domain;

import java.io.Serializable;

public class CityDomain implements Serializable {
	public String c; // 城市代码
	public String n; // 城市名称
}
