/*
 * Serializable record of a region's name, English abbreviation and code, all set by the
 * constructor and changeable later through setters.
 */
package com.draranex.pocketoffice.domain;

import java.io.Serializable;

public class DestinationCodeDomain implements Serializable {
	
	private String CRCN;//区域地名
	private String CREN;//区域缩写英文地名
	private String CODE;
	
	public DestinationCodeDomain(String cRCN, String cREN, String cODE) {
		this.CRCN = cRCN;
		this.CREN = cREN;
		this.CODE = cODE;
	}

	public String getCODE() {
		return CODE;
	}

	public String getCRCN() {
		return CRCN;
	} 

	public String getCREN() {
		return CREN;
	}

	public void setCODE(String cODE) {
		CODE = cODE;
	}

	public void setCRCN(String cRCN) {
		CRCN = cRCN;
	}

	public void setCREN(String cREN) {
		CREN = cREN;
	}

	/**
	 * Prints all three fields in declaration order, so nulls passed to the constructor show as
	 * null.
	 */
	@Override
	public String toString() {
		return "DestinationCodeDomain [CRCN=" + CRCN + ", CREN=" + CREN
				+ ", CODE=" + CODE + "]";
	}

}
