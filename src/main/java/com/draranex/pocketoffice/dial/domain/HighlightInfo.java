/*
 * Holds highlight data for contact text: a state code, a total length and a start position. These
 * sit in public fields and are also reachable through getters and setters.
 */
package com.draranex.pocketoffice.dial.domain;

import java.io.Serializable;

/**
 * 用于显示联系人文字的高亮显示
 */
public class HighlightInfo implements Serializable {
	
	/**
	 * 高亮状态
	 * */
	public int state;
	
	/**
	 * 总长度
	 * */
	public int totalLength;
	
	/**
	 * 高亮开始的位置
	 * */
	public int start;
	
	public HighlightInfo(){
		
	}
	
	/**
	 * state stays 0 with this constructor.
	 */
	public HighlightInfo(int totalLength, int start){
		this.totalLength = totalLength;
		this.start = start;
	}

	/**
	 * Values are stored as given, with no range check between start and totalLength.
	 */
	public HighlightInfo(int state, int totalLength, int start){
		this.state = state;
		this.totalLength = totalLength;
		this.start = start;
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
		return "HighlightInfo [state=" + state + ", totalLength=" + totalLength
				+ ", start=" + start + "]";
	}

}
