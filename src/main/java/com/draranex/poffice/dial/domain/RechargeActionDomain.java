/*
 * Describes one phone top-up offer and gives the maximum card-number and card-password length for
 * each supported card type. The two lookups read no instance field. They take a numeric card-type
 * id that matches the CARDTYPE constants and return 0 for any other id.
 */
package com.draranex.poffice.dial.domain;

import java.io.Serializable;

public class RechargeActionDomain implements Serializable {
	/**
	 * These are the card-type ids the two length lookups accept. Ids 4 to 7 fall into the default
	 * case and give 0.
	 */
	public static final int CARDTYPE_CMCC = 1;
	public static final int CARDTYPE_UNICOM = 2;
	public static final int CARDTYPE_TELECOM = 3;
	public static final int CARDTYPE_YUANTEL = 8;
	private static final int CMCC_CARD_ID_MAX_LEN = 17;
	private static final int CMCC_CARD_PASSWORD_MAX_LEN = 18;
	private static final int UNICOM_CARD_ID_MAX_LEN = 15;
	private static final int UNICOM_CARD_PASSWORD_MAX_LEN = 19;
	private static final int TELECOM_CARD_ID_MAX_LEN = 19;
	private static final int TELECOM_CARD_PASSWORD_MAX_LEN = 18;
	private static final int YUANTEL_CARD_ID_MAX_LEN = 19;
	private static final int YUANTEL_CARD_PASSWORD_MAX_LEN = 18;
	/**
	 * 活动编号
	 */
	public String id;
	/**
	 * 活动名称
	 */
	public String activityName;
	/**
	 * 充值金额
	 */
	public int rechAmount;
	/**
	 * 卡类型
	 */
	public String cardType;
	/**
	 * 类型
	 */
	public int type;
	/**
	 * 渠道编号
	 */
	public int channelId;
	/**
	 * 活动类型
	 */
	public int actType;

	/**
	 * type is not set here and stays 0.
	 */
	public RechargeActionDomain(String id, String activityName, int channelId, int rechAmount, String cardType,
			int actType) {
		super();
		this.id = id;
		this.activityName = activityName;
		this.channelId = channelId;
		this.rechAmount = rechAmount;
		this.cardType = cardType;
		this.actType = actType;
	}

	/**
	 * 根据CardType标识获取充值卡ID最大长度，未知类型返回0
	 */
	public int getCardIdMaxLength(int cardTypeId) {
		int ret = 0;
		switch (cardTypeId) {
		// 中国移动充值卡
		case CARDTYPE_CMCC:
			ret = CMCC_CARD_ID_MAX_LEN;
			break;
		// 中国联通充值卡
		case CARDTYPE_UNICOM:
			ret = UNICOM_CARD_ID_MAX_LEN;
			break;
		// 中国电信充值卡
		case CARDTYPE_TELECOM:
			ret = TELECOM_CARD_ID_MAX_LEN;
			break;
		case CARDTYPE_YUANTEL:
			ret = YUANTEL_CARD_ID_MAX_LEN;
			break;
		default: {
			break;
		}
		}
		return ret;
	}

	/**
	 * 根据CardType标识获取充值卡密码最大长度，未知类型返回0
	 */
	public int getCardPasswordLength(int cardTypeId) {
		int ret = 0;
		switch (cardTypeId) {
		case CARDTYPE_YUANTEL:
			ret = YUANTEL_CARD_PASSWORD_MAX_LEN;
			break;
		// 中国移动充值卡
		case CARDTYPE_CMCC:
			ret = CMCC_CARD_PASSWORD_MAX_LEN;
			break;
		// 中国联通充值卡
		case CARDTYPE_UNICOM:
			ret = UNICOM_CARD_PASSWORD_MAX_LEN;
			break;
		// 中国电信充值卡
		case CARDTYPE_TELECOM:
			ret = TELECOM_CARD_PASSWORD_MAX_LEN;
			break;
		default: {
			break;
		}
		}
		return ret;
	}

}
