/*
 * Carries a call-related HTTP response: the inherited code and msg, plus a session id, a response
 * mode, a timestamp string and a list of status entries. The four-argument constructor starts with
 * an empty status list that addStatusList can append to. The two-argument constructor stores the
 * caller's list as is and leaves sid null and respMode 0. getTimestamp turns the stored string
 * into a number on each call.
 */
package com.draranex.pocketoffice.dial.domain;

import com.draranex.pocketoffice.domain.http.HttpBase;

import java.util.ArrayList;
import java.util.List;

public class CallHttpResponseDomain extends HttpBase {
	private String sid = null;// 会话号
	private int respMode;
	private ArrayList<StatusDomain> statusList = null;// 状态列表
	private String timestamp = null;

	public CallHttpResponseDomain(int code, String msg, String sid,
			int responseMode) {
		this.code = code;
		this.msg = msg;
		this.sid = sid;
		this.respMode = responseMode;
		// An empty list lets addStatusList append without a null check.
		statusList = new ArrayList<StatusDomain>(0);
	}

	/**
	 * Keeps the caller's list by reference; if it is null, a later addStatusList throws
	 * NullPointerException.
	 */
	public CallHttpResponseDomain(int errorCode,
			ArrayList<StatusDomain> statusList){
		this.code = errorCode;
		this.statusList = statusList;
	}
	

	/**
	 * 将状态列表添加到当前中
	 * 
	 * @param statusList
	 */
	public void addStatusList(List<StatusDomain> statusList) {
		if (statusList != null) {
			// A null argument is ignored, so the current list is left unchanged.
			this.statusList.addAll(statusList);
		}
	}

	/**
	 * 获取错误码
	 * 
	 * @return
	 */
	public int getCode() {
		return code;
	}

	/**
	 * 获取回调消息
	 * 
	 * @return
	 */
	public String getMessage() {
		return msg;
	}

	/**
	 * 获取请求模式
	 * 
	 * @return
	 */
	public int getRespMode() {
		return respMode;
	}

	/**
	 * 获取与该次呼叫事件相关的会话id
	 * 
	 * @return
	 */
	public String getSid() {
		return sid;
	}

	/**
	 * 获取呼叫状态列表
	 * 
	 * @return
	 */
	public List<StatusDomain> getStatusList() {
		return statusList;
	}

	public Long getTimestamp() {
		// Parses on every call. A null or non-numeric string such as "abc" makes Long.valueOf
		// throw, the stack trace is printed and 0 is returned. "1700" yields 1700.
		Long time = 0l;
		try {
			time = Long.valueOf(timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	
	/**
	 * Only code and msg are printed.
	 */
	@Override
	public String toString() {
		return "CallHttpResponseDomain [code=" + code + ", msg=" + msg + "]";
	}

}
