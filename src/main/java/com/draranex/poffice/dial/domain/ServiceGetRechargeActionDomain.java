/*
 * Groups one top-up activity response: a result code, the server time, and three lists holding the
 * package offers, the general offers and the phone top-up offers.
 */
package com.draranex.poffice.dial.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 充值活动信息
 */
public class ServiceGetRechargeActionDomain implements Serializable {
	public int code;

	/**
	 * 服务器时间
	 */
	public String servicetime;

	/**
	 * 套餐活动列表
	 */
	public List<PackageActionDomain> packageActList;
	/**
	 * 最新活动
	 */
	public List<FavorableActionDomain> normalActList;
	/**
	 * 话费充值
	 */
	public List<RechargeActionDomain> rechActList;

}
