/*
 * Describes a phone-credit recharge activity and maps a card type code to the longest allowed card
 * number and password. The two lookup methods take the int code as an argument instead of reading
 * the String cardType field, and return 0 for any code other than 1, 2, 3 or 8.
 */
package com.draranex.pocketoffice.dial.domain;

import java.io.Serializable;

/**
 * @Description 话费充值活动相关的信息
 */

public class RechargeActionDomain implements Serializable {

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
	 * 活动id
	 */
	public String id;
	
	/**
	 * 话费充值活动名称
	 */
	public String activityName;
	
	/**
	 * 充值方式
	 */
	public int channelId;
	
	/**
	 * 卡面值
	 */
	public int rechAmount;
	
	/**
	 * 卡类型
	 */
	public String cardType;
	
	/**
	 * 活动状态
	 */
	public int actType;
	
	/**
	 * 活动类型
	 */
	public int type ;

	/**
	 * Leaves type at 0; cardType is stored as given and never checked against the CARDTYPE codes.
	 */
	public RechargeActionDomain(String id, String activityName, int channelId,
			int rechAmount, String cardType, int actType) {
		super();
		this.id = id;
		this.activityName = activityName;
		this.channelId = channelId;
		this.rechAmount = rechAmount;
		this.cardType = cardType;
		this.actType = actType;
	}

	/**
	 * Example: CARDTYPE_UNICOM gives 15, CARDTYPE_TELECOM gives 19, and an unlisted code such as 4
	 * gives 0.
	 */
	public int getCardIdMaxLength(int cardType) {
		int len = 0;
		switch (cardType) {
		case CARDTYPE_CMCC: {
			len = CMCC_CARD_ID_MAX_LEN;
			break;
		}
		case CARDTYPE_UNICOM: {
			len = UNICOM_CARD_ID_MAX_LEN;
			break;
		}
		case CARDTYPE_TELECOM: {
			len = TELECOM_CARD_ID_MAX_LEN;
			break;
		}
		// With no break here, control runs into default, which only breaks, so len keeps 19.
		case CARDTYPE_YUANTEL: {
			len = YUANTEL_CARD_ID_MAX_LEN;
		}
		default:
			break;
		}
		return len;
	}

	/**
	 * Same shape as getCardIdMaxLength: CARDTYPE_UNICOM gives 19, CARDTYPE_CMCC gives 18, and
	 * unlisted codes give 0.
	 */
	public int getCardPasswordLength(int cardType) {
		int len = 0;
		switch (cardType) {
		case CARDTYPE_CMCC: {
			len = CMCC_CARD_PASSWORD_MAX_LEN;
			break;
		}
		case CARDTYPE_UNICOM: {
			len = UNICOM_CARD_PASSWORD_MAX_LEN;
			break;
		}
		case CARDTYPE_TELECOM: {
			len = TELECOM_CARD_PASSWORD_MAX_LEN;
			break;
		}
		case CARDTYPE_YUANTEL: {
			len = YUANTEL_CARD_PASSWORD_MAX_LEN;
		}
		default:
			break;
		}
		return len;
	}
	
	
}
