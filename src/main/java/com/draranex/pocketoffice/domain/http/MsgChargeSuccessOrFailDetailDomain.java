/*
 * Describes one message record: type, sender, recipient, times, id, read flag and a nested Content
 * holding the body. Most strings start as "" rather than null, and content starts as a fresh
 * Content, so reading a new instance gives empty values instead of null. Times are kept as text,
 * and getCreateTime turns the creation time into a number when asked.
 */
package com.draranex.pocketoffice.domain.http;

import com.draranex.pocketoffice.domain.msg.MultimediaDomain;

import java.io.Serializable;
import java.util.List;

public class MsgChargeSuccessOrFailDetailDomain implements Serializable {
	/**
	 * Message body: type and channel start null, while title, content and redirectUrl start as "".
	 * The attachment list stays null until set.
	 */
	public static class Content implements Serializable{
		private String type; // 文字：text，语音:voice，图片：pic 
		private String channel; // 平台类型
		private String title = ""; // 标题
		private String content = ""; // 内容
		private String redirectUrl = ""; // 重定向url
		private List<MultimediaDomain> attachment; // 多媒体数据
		
		public List<MultimediaDomain> getAttachment() {
			return attachment;
		}
		public String getChannel() {
			return channel;
		}
		public String getContent() {
			return content;
		}
		public String getRedirectUrl() {
			return redirectUrl;
		}
		public String getTitle() {
			return title;
		}
		public String getType() {
			return type;
		}
		public void setAttachment(List<MultimediaDomain> attachment) {
			this.attachment = attachment;
		}
		public void setChannel(String channel) {
			this.channel = channel;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setRedirectUrl(String redirectUrl) {
			this.redirectUrl = redirectUrl;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setType(String type) {
			this.type = type;
		}
		
	}
	
		/**
		 * The only field of the outer record with no initial value, so it reads null until set.
		 */
		private String msgType; // 消息类型：1为状态提示类消息2为短信聊天信息
		private String sender = ""; // 0为发件人为系统
		private String recipient = ""; // 收件人，0为客户，1为系统，用户id 为0
		private String createTime = ""; // 消息创建时间
		private String expTime = ""; // 消息过期时间
		private String msgId = ""; // 消息ID号
		/**
		 * Public and starting as "1", so a new record counts as unread.
		 */
		public String unread = "1"; // 0为已读，1为未读
		public Content content = new Content(); // 聊天内容
		public Content getContent() {
			return content;
		}
		/**
		 * Parses the string on every call. createTime must hold decimal digits; its default ""
		 * or a null gives 0.
		 */
		public Long getCreateTime() {
			if (createTime == null || createTime.isEmpty()) {
				return 0L;
			}
			// For example, "20150226151046" gives 20150226151046L, while letters, spaces or a
			// value beyond Long.MAX_VALUE throw NumberFormatException.
			return Long.parseLong(createTime);
		}
		public String getExpTime() {
			return expTime;
		}
		public String getMsgId() {
			return msgId;
		}
		public String getMsgType() {
			return msgType;
		}
		public String getRecipient() {
			return recipient;
		}
		public String getSender() {
			return sender;
		}
		public void setContent(Content content) {
			this.content = content;
		}
		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
		public void setExpTime(String expTime) {
			this.expTime = expTime;
		}
		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}
		public void setMsgType(String msgType) {
			this.msgType = msgType;
		}
		public void setRecipient(String recipient) {
			this.recipient = recipient;
		}
		public void setSender(String sender) {
			this.sender = sender;
		}
		
}
