/*
 * Holds one customer's account details as public string fields, such as city, customer type and
 * grade, custManager and managerPhone, with no behavior.
 */
package com.draranex.poffice.http.domain;

import java.io.Serializable;

public class HttpUserDataDomain implements Serializable {
	public String cityCode;
	public String custName;
	public String customerType;
	public String serviceStartDate;
	public String customerTypeName;
	public String custManager;
	public String managerPhone;
	public String custServiceGrade;
	public String brandIndName;
	public String hcustKindName;
	public String hcustPropsName;
	
}
