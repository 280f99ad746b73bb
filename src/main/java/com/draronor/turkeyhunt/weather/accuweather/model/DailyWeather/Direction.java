/*
 * Public @Key fields that the JSON parser fills from keys with exactly the same names.
 */
package com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather;

import com.google.api.client.util.Key;

public class Direction {
	@Key
	public int Degrees;
	
	@Key
	public String Localized;
	
	@Key
	public String English;
}
