/*
 * Serializable response holder grouping recharge, normal and package activity lists with a service
 * time and result code.
 */
package com.draranex.call.domain;

import java.io.Serializable;
import java.util.List;

//充值中心活动
public class ServiceGetRechargeActionDomain implements Serializable
{
	public List<RechargeActionDomain> rechActList;
	public List<FavorableActionDomain> normalActList;
	public List<PackageActionDomain> packageActList;
	
	public String servicetime;
	public int code;
}
