/*
 * Recharge activity record whose cardType holds a comma-separated list of numeric card type codes
 * matching the CARDTYPE constants. Lookup methods map a card type code to the maximum card ID and
 * password lengths, and two parsers count the listed types or test whether one is supported.
 */
package com.draranex.call.domain;

import android.text.TextUtils;

import java.io.Serializable;

//充值活动
public class RechargeActionDomain implements Serializable
{
	public String id;
	public String activityName;
	public String expTime;
	public String effTime;
	public int channelId;
	public int giftAmount;
	public int rechAmount;
	public int acctAmount;
	public String introduction;
	public String cardType;
	public String createTime;
	public int actType;
	public int type;
	
	public static final int CARDTYPE_CMCC = 1;//移动卡
	
	public static final int CARDTYPE_UNICOM = 2;//联通卡
	
	public static final int CARDTYPE_TELECOM = 3;//电信卡
	
	public static final int CARDTYPE_EXPERIENCE = 4;//体验卡
	
	/**
	 * Per-type length limits, read only through the two lookup methods below.
	 */
	private final int CMCC_CARD_ID_MAX_LEN = 17;
	private final int CMCC_CARD_PASSWORD_MAX_LEN = 18;

	private final int UNICOM_CARD_ID_MAX_LEN = 15;
	private final int UNICOM_CARD_PASSWORD_MAX_LEN = 19;

	private final int TELECOM_CARD_ID_MAX_LEN = 19;
	private final int TELECOM_CARD_PASSWORD_MAX_LEN = 18;
	
	private final int EXPERIENCE_CARD_ID_MAX_LEN = 6;
	private final int EXPERIENCE_CARD_PASSWORD_MAX_LEN = 16;
	
	public RechargeActionDomain()
	{
	}
	
	public RechargeActionDomain(String id, String activityName,
			int channelId, int rechAmount, String cardType, int actType)
	{
		super();
		this.id = id;
		this.activityName = activityName;
		this.channelId = channelId;
		this.rechAmount = rechAmount;
		this.cardType = cardType;
		this.actType = actType;
	}

	public RechargeActionDomain(String id, String activityName,
			String expTime, String effTime, int channelId,
			int giftAmount, int rechAmount, int acctAmount,
			String introduction, String cardType, String createTime, int actType)
	{
		super();
		this.id = id;
		this.activityName = activityName;
		this.expTime = expTime;
		this.effTime = effTime;
		this.channelId = channelId;
		this.giftAmount = giftAmount;
		this.rechAmount = rechAmount;
		this.acctAmount = acctAmount;
		this.introduction = introduction;
		this.cardType = cardType;
		this.createTime = createTime;
		this.actType = actType;
	}

	/**
	 * Returns 0 for any code outside 1 to 4: getCardIdMaxLength(3) is 19 while
	 * getCardIdMaxLength(5) is 0.
	 */
	public int getCardIdMaxLength(int cardtype)
	{
		int maxCardLen = 0;
		
		switch (cardtype)
		{
			case CARDTYPE_CMCC:
			{
				maxCardLen = CMCC_CARD_ID_MAX_LEN;
				break;
			}
			case CARDTYPE_UNICOM:
			{
				maxCardLen = UNICOM_CARD_ID_MAX_LEN;
				break;
			}
			case CARDTYPE_TELECOM:
			{
				maxCardLen = TELECOM_CARD_ID_MAX_LEN;
				break;
			}
			case CARDTYPE_EXPERIENCE:
			{
				maxCardLen = EXPERIENCE_CARD_ID_MAX_LEN;
				break;
			}
		}
		return maxCardLen;
	}
	
	/**
	 * Same mapping for password limits; unknown codes give 0.
	 */
	public int getCardPasswordLength(int cardtype)
	{
		int maxPswLen = 0;
		
		switch (cardtype)
		{
			case CARDTYPE_CMCC:
			{
				maxPswLen = CMCC_CARD_PASSWORD_MAX_LEN;
				break;
			}
			case CARDTYPE_UNICOM:
			{
				maxPswLen = UNICOM_CARD_PASSWORD_MAX_LEN;
				break;
			}
			case CARDTYPE_TELECOM:
			{
				maxPswLen = TELECOM_CARD_PASSWORD_MAX_LEN;
				break;
			}
			case CARDTYPE_EXPERIENCE:
			{
				maxPswLen = EXPERIENCE_CARD_PASSWORD_MAX_LEN;
				break;
			}
		}
		return maxPswLen;
	}
	
	/**
	 * Counts segments without validating them: "1,2,4" gives 3, "1,,2" also 3, a trailing comma is
	 * dropped by split so "1,2," gives 2, and null or empty gives 0.
	 */
	public int getCardTypeCount()
	{
		int len = 0;
		// 支持的类型
        if (!TextUtils.isEmpty(cardType))
        {
        	String[] tmps = cardType.split(",");
        	len = tmps.length;
        }
        return len;
	}
	
	public boolean isSupportCardType(int payCardType)
	{
		boolean flag = false;
        // 支持的类型
        if (!TextUtils.isEmpty(cardType))
        {
        	String[] tmps = cardType.split(",");
            try
            {
				// A non-numeric or space-padded segment throws from parseInt and ends the scan, so
				// "1,x,3" reports false for 3 while "3,x" reports true.
				for (int i=0;i<tmps.length;i++)
				{
					if(Integer.parseInt(tmps[i])==payCardType)
					{
						flag = true;
						break;
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
        }
        return flag;
	
	}
}
