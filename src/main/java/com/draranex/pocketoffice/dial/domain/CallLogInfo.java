/*
 * Holds one call-log entry with a date string, a duration, a type code, a local id and a
 * cheap-call flag. Its constructors set progressively more of these fields, and anything left
 * unset keeps the Java defaults of 0, false or null.
 */
package com.draranex.pocketoffice.dial.domain;

import java.io.Serializable;

public class CallLogInfo implements Serializable {
	private String date; // 通话时间/拨打时间
	private int duration;// 通话时长
	private boolean cheapCall;// 是否是底价电话
	private int id;// 本地记录的id
	private int type;// 通话记录的状态

	public CallLogInfo() {

	}

	/**
	 * id stays 0 and cheapCall stays false.
	 */
	public CallLogInfo(String date, int duration, int type) {
		this.date = date;
		this.duration = duration;
		this.type = type;
	}

	public CallLogInfo(String date, int duration, int type, int id) {
		this.date = date;
		this.duration = duration;
		this.type = type;
		this.id = id;
	}

	public CallLogInfo(String date, int duration, int type, int id,
			boolean cheapCall) {
		this.date = date;
		this.duration = duration;
		this.type = type;
		this.id = id;
		this.cheapCall = cheapCall;
	}

	public String getDate() {
		return date;
	}

	public int getDuration() {
		return duration;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public boolean isCheapCall() {
		return cheapCall;
	}

	public void setCheapCall(boolean cheapCall) {
		this.cheapCall = cheapCall;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * id and cheapCall are left out of the text.
	 */
	@Override
	public String toString() {
		return "CallLogInfo [date=" + date + ", duration=" + duration
				+ ", type=" + type + "]";
	}

}
