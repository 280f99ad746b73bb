/*
 * Day or night half of a daily forecast: icon, phrases, probabilities, wind and gust, cloud cover,
 * and precipitation amounts and hours. If a key is absent, its primitive field stays 0, which
 * cannot be told apart from a real zero.
 */
package com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather;

import com.google.api.client.util.Key;
import com.draronor.turkeyhunt.weather.accuweather.model.Sample;

public class WeatherSummary {
	@Key
	public int Icon;
	
	@Key
	public String IconPhrase;
	
	@Key
	public String LongPhrase;
	
	@Key
	public String ShortPhrase;

	@Key
	public int PrecipitationProbability;

	@Key
	public int ThunderstormProbability;

	@Key
	public int RainProbability;

	@Key
	public int SnowProbability;

	@Key
	public int IceProbability;

	@Key
	public Wind Wind;

	@Key
	public Wind WindGust;

	@Key
	public int CloudCover;

	@Key
	public Sample Rain;

	@Key
	public Sample Snow;

	@Key
	public Sample Ice;

	@Key
	public double HoursOfPrecipitation;

	@Key
	public double HoursOfRain;
}
