/*
 * Rise and set times as text and as epoch values. The epoch fields are boxed, so they can stay
 * null.
 */
package com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather;

import com.google.api.client.util.Key;

public class Sun {
	@Key
	public String Rise;
	
	@Key
	public Long EpochRise;
	
	@Key
	public String Set;
	
	@Key
	public Long EpochSet;
}
