/*
 * Carries one length choice from a picker dialog: two display strings, two integer item values and
 * the numeric length used in the score.
 */
package com.draronor.turkeyhunt.score;

public class LengthModel {
	/**
	 * BirdScoreActivity joins these two strings with a space to form the field text.
	 */
	String inches, fraction;
	int inchItem, fractionItem;
	double length;
	
	public String getInches() {
		return inches;
	}
	public void setInches(String inches) {
		this.inches = inches;
	}
	public String getFraction() {
		return fraction;
	}
	public void setFraction(String fraction) {
		this.fraction = fraction;
	}
	public double getLength() {
		return length;
	}
	public void setLength(double length) {
		this.length = length;
	}
	public int getInchItem() {
		return inchItem;
	}
	public void setInchItem(int inchItem) {
		this.inchItem = inchItem;
	}
	public int getFractionItem() {
		return fractionItem;
	}
	public void setFractionItem(int fractionItem) {
		this.fractionItem = fractionItem;
	}
	
}
