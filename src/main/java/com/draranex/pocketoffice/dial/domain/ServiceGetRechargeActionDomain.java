/*
 * Serializable server reply holding a result code, the server time and three activity lists:
 * phone-credit recharge, package recharge and normal favorable activities.
 */
package com.draranex.pocketoffice.dial.domain;

import java.io.Serializable;
import java.util.List;

public class ServiceGetRechargeActionDomain implements Serializable {
	
	/**
	 * 返回码
	 */
	public int code;
	
	/**
	 * 服务器时间
	 */
	public String servicetime;
	
	/**
	 * 话费充值活动
	 */
	public List<RechargeActionDomain> rechActList;
	
	/**
	 * 套餐充值活动
	 */
	public List<PackageActionDomain> packageActList;
	
	public List<FavorableActionDomain> normalActList;

}
