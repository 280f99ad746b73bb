/*
 * Carries one weight choice from a picker dialog: two display strings, two integer item values and
 * the numeric weight in pounds used in the score.
 */
package com.draronor.turkeyhunt.score;

public class WeightModel {
	/**
	 * BirdScoreActivity joins these two strings with a space to form the field text.
	 */
	String pounds, ounces;
	int poundItem, ounceItem;
	double weight;
	
	public String getPounds() {
		return pounds;
	}
	public void setPounds(String pounds) {
		this.pounds = pounds;
	}
	public String getOunces() {
		return ounces;
	}
	public void setOunces(String ounces) {
		this.ounces = ounces;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public int getPoundItem() {
		return poundItem;
	}
	public void setPoundItem(int poundItem) {
		this.poundItem = poundItem;
	}
	public int getOunceItem() {
		return ounceItem;
	}
	public void setOunceItem(int ounceItem) {
		this.ounceItem = ounceItem;
	}
	
}
