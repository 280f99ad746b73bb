package com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather;

import com.google.api.client.util.Key;

public class Wind {
	@Key
	public Sample Speed;
	
	@Key
	public Direction Direction;
}
