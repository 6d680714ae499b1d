/*
 * A mutable triple of ints, namely state, total length and start, kept in public fields that the
 * getters and setters also reach. It is Serializable so it can travel with ContactInfo and
 * StructBaseDomain.
 */
package com.draranex.domain.dial;

import java.io.Serializable;

@SuppressWarnings("serial")
public class HighlightInfo  implements Serializable{

	//状态，所有字段的总长度，第一个字段的长度
	public int state;
	public int totalLength, start;

	public HighlightInfo(){}
	/**
	 * state keeps its default 0 here, as it does in the no-argument constructor.
	 */
	public HighlightInfo(int totalLength,int start){
		this.totalLength=totalLength;
		this.start=start;
	}
	public HighlightInfo(int state,int totalLength,int start){
		this.state=state;
		this.totalLength=totalLength;
		this.start=start;
	}
	public int getStart() {
		return start;
	}

	public int getState() {
		return state;
	}

	public int getTotalLength() {
		return totalLength;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}
	@Override
	public String toString() {
		return "HighlightInfo [state=" + state + ", totalLength=" + totalLength + ", start=" + start + "]";
	}
	
}
