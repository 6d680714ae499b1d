package com.draranex.pocketoffice.tools.share;

/**
 * 分享信息常量定义
 * 
 */
public class ShareConstants {
	/** 分享标题 */
	public static String shareTitle = "示例站-示例公司掌上营业厅";
	/** 分享文本内容 */
	public static String shareText = "多方通话会议，实时手机充值，方便查询套餐，掌上办理业务，历史话单查询，更多资讯，更多惊喜。";
}
