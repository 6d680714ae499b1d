/*
 * Holds three strings, CRCN, CREN and CODE, which the only constructor sets together and which
 * each setter can later replace.
 */
package com.draranex.poffice.domain;

import java.io.Serializable;

public class DestinationCodeDomain implements Serializable {

	/**
	 * The constructor always overwrites these "" initial values, so a null argument leaves its
	 * field null.
	 */
	private String CRCN = "";
	private String CREN = "";
	private String CODE = "";

	public DestinationCodeDomain(String crcn, String cren, String code) {
		this.CRCN = crcn;
		this.CREN = cren;
		this.CODE = code;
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

	public void setCODE(String code) {
		CODE = code;
	}

	public void setCRCN(String crcn) {
		CRCN = crcn;
	}

	public void setCREN(String cren) {
		CREN = cren;
	}

	@Override
	public String toString() {
		return "DestinationCodeDomain [CRCN=" + CRCN + ", CREN=" + CREN
				+ ", CODE=" + CODE + "]";
	}

}
