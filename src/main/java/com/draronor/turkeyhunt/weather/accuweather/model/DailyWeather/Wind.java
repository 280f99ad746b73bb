/*
 * Wind speed as a Sample plus a direction; WeatherSummary uses this type for both wind and gust.
 */
package com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather;

import com.google.api.client.util.Key;
import com.draronor.turkeyhunt.weather.accuweather.model.Sample;

public class Wind {
	@Key
	public Sample Speed;
	
	@Key
	public Direction Direction;
}
