/*
 * A plain holder of twelve public string fields describing a customer and their manager, with no
 * methods. Every field is null until assigned, and dates such as serviceStartDate stay as unparsed
 * text.
 */
package com.draranex.pocketoffice.domain.http;

import java.io.Serializable;

public class HttpUserDataDomain implements Serializable{
	public String cityCode;
	public String brandIndName;
	public String custName;
	public String customerTypeName;//城市人员用户,
	public String custManager;
	public String custServiceGrade;
	public String hcustKindName;//"自然人",
	public String managerPhone;
	public String customerType;//P
	public String starLevel;//0d
	public String hcustPropsName;//"集团型",
	public String serviceStartDate;//20150226151046"	:
}
