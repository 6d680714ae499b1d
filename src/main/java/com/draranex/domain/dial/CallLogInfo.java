/*
 * A single call-log entry: date text, duration, type, id and a cheap-call flag, filled through one
 * of the constructors or the setters. It is Serializable, so it can travel inside the lists of
 * AllCallLogListDomain.
 */
package com.draranex.domain.dial;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CallLogInfo implements Serializable{

	private String date;
	private int duration;
	private int type;
	private int id;
	private boolean cheapCall;

	public CallLogInfo(){}
	public CallLogInfo(String date, int duration, int type, int id) {
		super();
		this.date = date;
		this.duration = duration;
		this.type = type;
		this.id = id;
	}

	/**
	 * Leaves id at 0 and cheapCall false; use the five-argument form when those matter.
	 */
	public CallLogInfo(String date, int duration, int type) {
		super();
		this.date = date;
		this.duration = duration;
		this.type = type;
	}
	public CallLogInfo(String date, int duration, int type,int id,boolean cheapCall) {
		super();
		this.date = date;
		this.duration = duration;
		this.type = type;
		this.id=id;
		this.cheapCall=cheapCall;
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
	 * Only date, duration and type appear, so two entries that differ by id or cheap-call flag
	 * print alike.
	 */
	@Override
	public String toString() {
		return "CallLogInfo [date=" + date + ", duration=" + duration + ", type=" + type + "]";
	}


}
