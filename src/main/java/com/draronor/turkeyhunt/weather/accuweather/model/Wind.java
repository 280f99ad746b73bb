package com.draronor.turkeyhunt.weather.accuweather.model;

import com.google.api.client.util.Key;

/**
 * Current-conditions wind: a compass direction plus a speed in both unit systems.
 */
public class Wind {
	
	@Key("Direction")
	private Direction Direction;
	
	@Key("Speed")
	private Measurement Speed;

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
