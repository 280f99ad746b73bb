/*
 * One hunting area as stored in the LOCATION table: its AccuWeather location key, position, name
 * and the time the row was created.
 */
package com.draronor.turkeyhunt.location.sqlite;

public class LocationModel {
    private double latitude;
    private double longitude;
    private int locationKey;
    private String name;
    /**
     * Milliseconds since the epoch, compared with the lastSync time of the weather data.
     */
    private long timeCreated;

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

    public int getLocationKey() {
        return locationKey;
    }

    public void setLocationKey(int locationKey) {
        this.locationKey = locationKey;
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
