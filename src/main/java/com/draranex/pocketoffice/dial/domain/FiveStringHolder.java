/*
 * Holds five independent string slots, first through fifth, each read and written only through its
 * own getter and setter; nothing links, validates or defaults them, so any slot never set stays
 * null.
 */
package com.draranex.pocketoffice.dial.domain;

public class FiveStringHolder {
	private String first;
	private String second;
	private String third;
	private String fourth;
	private String fifth;
	
	public String getFourth() {
		return fourth;
	}
	public void setFourth(String fourth) {
		this.fourth = fourth;
	}
	public String getFifth() {
		return fifth;
	}
	public void setFifth(String fifth) {
		this.fifth = fifth;
	}
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public String getThird() {
		return third;
	}
	public void setThird(String third) {
		this.third = third;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
}
