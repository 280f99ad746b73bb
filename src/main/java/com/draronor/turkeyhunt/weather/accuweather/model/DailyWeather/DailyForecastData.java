/*
 * Holds one day of a daily forecast parsed from JSON. Each @Key field is filled from the JSON key
 * with exactly the same name, so renaming a field breaks its mapping.
 */
package com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather;

import com.google.api.client.util.Key;

public class DailyForecastData {

	@Key
	public long EpochDate;
	
	@Key
	public Sun Sun;
	
	@Key
	public Moon Moon;
	
	@Key
	public Temperature Temperature;
	
	@Key
	public Temperature RealFeelTemperature;
	
	@Key
	public Temperature RealFeelTemperatureShade;
	
	@Key
	public double HoursOfSun;
	
	@Key
	public WeatherSummary Day;
	
	@Key
	public WeatherSummary Night;
	
	@Key public String Date;
	@Key public String MobileLink;
	@Key public String Link;
}
