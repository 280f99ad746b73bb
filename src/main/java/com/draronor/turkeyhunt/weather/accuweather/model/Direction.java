package com.draronor.turkeyhunt.weather.accuweather.model;

import com.google.api.client.util.Key;

/**
 * Where the wind comes from: degrees clockwise from north and the compass abbreviation, e.g.
 * {"Degrees": 315, "Localized": "NW", "English": "NW"}.
 */
public class Direction {
	
	@Key("Degrees")
	private int Degrees;
	
	@Key("Localized")
	private String Localized;
	
	@Key("English")
	private String English;

	/**
	 * @param Degrees the Degrees to set
	 */
	public void setDegrees(int Degrees) {
		this.Degrees = Degrees;
	}

	/**
	 * @return the Degrees
	 */
	public int getDegrees() {
		return Degrees;
	}

	/**
	 * @param Localized the Localized to set
	 */
	public void setLocalized(String Localized) {
		this.Localized = Localized;
	}

	/**
	 * @return the Localized
	 */
	public String getLocalized() {
		return Localized;
	}

	/**
	 * @param English the English to set
	 */
	public void setEnglish(String English) {
		this.English = English;
	}

	/**
	 * @return the English
	 */
	public String getEnglish() {
		return English;
	}
}
