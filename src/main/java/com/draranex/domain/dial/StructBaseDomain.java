/*
 * A common base that tags each object with the structType string given to its only constructor. It
 * also carries an optional highlightInfo and inherits code and msg.
 */
package com.draranex.domain.dial;

import java.io.Serializable;

@SuppressWarnings("serial")
public class StructBaseDomain extends HttpBaseResultDomain implements Serializable,Comparable{

	/**结构体类型，3：联系人，4：会议组*/
	public String structType;
	public HighlightInfo highlightInfo;
	
	public StructBaseDomain(String type){
		this.structType=type;
	}
	@Override
	public int compareTo(Object other) {
		return 0;
	}
	@Override
	public String toString() {
		return "StructBaseDomain [structType=" + structType + "]";
	}
	
}
