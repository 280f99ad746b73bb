/*
 * Minimum and maximum temperature, each parsed as a Sample from its JSON key.
 */
package com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather;

import com.google.api.client.util.Key;
import com.draronor.turkeyhunt.weather.accuweather.model.Sample;

public class Temperature {
	@Key
	public Sample Minimum;
	
	@Key
	public Sample Maximum;
}
