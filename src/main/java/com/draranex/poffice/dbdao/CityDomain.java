/*
 * Holds one city as a serializable pair of public string fields, with no behavior.
 */
package com.draranex.poffice.dbdao;

import java.io.Serializable;

public class CityDomain implements Serializable {
	public String c; // 城市代码
	public String n; // 该市汉字名称
}
