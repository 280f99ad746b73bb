package com.draronor.turkeyhunt.weather.accuweather.model;

import com.google.api.client.util.Key;

/**
 * The place found by a geoposition search. Key is the AccuWeather location key that the weather
 * requests take; it is numeric but sent as a JSON string.
 */
public class LocationData {
	
	@Key("Key")
	private String Key;
	
	@Key("LocalizedName")
	private String LocalizedName;
	
	@Key("TimeZone")
	private TimeZone TimeZone;

	/**
	 * @param Key the Key to set
	 */
	public void setKey(String Key) {
		this.Key = Key;
	}

	/**
	 * @return the Key
	 */
	public String getKey() {
		return Key;
	}

	/**
	 * @param LocalizedName the LocalizedName to set
	 */
	public void setLocalizedName(String LocalizedName) {
		this.LocalizedName = LocalizedName;
	}

	/**
	 * @return the LocalizedName
	 */
	public String getLocalizedName() {
		return LocalizedName;
	}

	/**
	 * @param TimeZone the TimeZone to set
	 */
	public void setTimeZone(TimeZone TimeZone) {
		this.TimeZone = TimeZone;
	}

	/**
	 * @return the TimeZone
	 */
	public TimeZone getTimeZone() {
		return TimeZone;
	}
}
