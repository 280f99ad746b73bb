/*
 * Top-level daily forecast response: one headline and an array of per-day entries.
 */
package com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather;

import com.google.api.client.util.Key;

public class DailyWeather{
	@Key
	public Headline Headline;
	
	@Key
	public DailyForecastData[] DailyForecasts;
}
