/*
 * Sun's rise and set fields, plus the moon's age and phase.
 */
package com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather;

import com.google.api.client.util.Key;

public class Moon extends Sun {
	@Key
	public int Age;
	
	@Key
	public String Phase;
}
