package com.draronor.turkeyhunt.weather.accuweather.model;

import com.google.api.client.util.Key;

/**
 * A gust has only a speed; there is no direction field to read.
 */
public class WindGust {

	@Key("Speed")
	private Measurement Speed;

	/**
	 * @param Speed the Speed to set
	 */
	public void setSpeed(Measurement Speed) {
		this.Speed = Speed;
	}

	/**
	 * @return the Speed
	 */
	public Measurement getSpeed() {
		return Speed;
	}
}
