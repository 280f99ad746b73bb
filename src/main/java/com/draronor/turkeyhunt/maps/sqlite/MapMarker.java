/*
 * One icon placed on the scouting map, as stored in the MARKERS table: row id, position, icon type
 * (see MarkerIconLkp), description and creation time.
 */
package com.draronor.turkeyhunt.maps.sqlite;

public class MapMarker {
	private int id;
	private double latitude;
	private double longitude;
	private int type;
	private String name;
	/**
	 * Milliseconds since the epoch; stays 0 when read by getSinlgeEntry.
	 */
	private long timeCreated;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(long timeCreated) {
		this.timeCreated = timeCreated;
	}
}
