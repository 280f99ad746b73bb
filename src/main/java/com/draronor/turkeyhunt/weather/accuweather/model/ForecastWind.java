package com.draronor.turkeyhunt.weather.accuweather.model;

import com.google.api.client.util.Key;

/**
 * Hourly-forecast wind or gust: a speed in one unit and, for the wind, a direction (a gust may
 * come without one, leaving Direction null).
 */
public class ForecastWind {
	
	@Key("Speed")
	private Sample Speed;
	
	@Key("Direction")
	private Direction Direction;

	/**
	 * @param Speed the Speed to set
	 */
	public void setSpeed(Sample Speed) {
		this.Speed = Speed;
	}

	/**
	 * @return the Speed
	 */
	public Sample getSpeed() {
		return Speed;
	}

	/**
	 * @param Direction the Direction to set
	 */
	public void setDirection(Direction Direction) {
		this.Direction = Direction;
	}

	/**
	 * @return the Direction
	 */
	public Direction getDirection() {
		return Direction;
	}
}
