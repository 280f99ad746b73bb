/*
 * Stand-in for the Play services Polyline: a line kept in its GoogleMap's list with the points,
 * colour and width of its PolylineOptions. remove() takes it off the map. Nothing is drawn. No
 * network.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> map;
	private final List<LatLng> points;
	private final int color;
	private final float width;

	/*
	 * Made by GoogleMap.addPolyline, which passes its own line list and the options to copy.
	 */
	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
		this.width = options.width;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public void remove() {
		map.remove(this);
	}
}
