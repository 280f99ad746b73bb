/*
 * Stand-in for the Play services Circle: a circle kept in its GoogleMap's list with the values of
 * its CircleOptions. remove() takes it off the map. Nothing is drawn. No network.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> map;
	private final LatLng center;
	private final double radius;
	private final int strokeColor;
	private final float strokeWidth;
	private final int fillColor;

	/*
	 * Made by GoogleMap.addCircle, which passes its own circle list and the options to copy.
	 */
	public Circle(List<Circle> map, CircleOptions options) {
		this.map = map;
		this.center = options.center;
		this.radius = options.radius;
		this.strokeColor = options.strokeColor;
		this.strokeWidth = options.strokeWidth;
		this.fillColor = options.fillColor;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void remove() {
		map.remove(this);
	}
}
