/*
 * Stand-in for the Play services Marker: a marker kept in its GoogleMap's list with its id,
 * position, title, icon and whether its info window is shown (one at a time on a map, as on the
 * real map). remove() takes it off the map. equals is identity. Nothing is drawn. No network.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> map;
	private final String id;
	private final LatLng position;
	private final BitmapDescriptor icon;
	private String title;
	private boolean infoWindowShown;

	/*
	 * Made by GoogleMap.addMarker, which passes its own marker list and the options to copy.
	 */
	public Marker(List<Marker> map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// Not in the real API: lets tests see the icon a marker was given (null for the default one).
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void showInfoWindow() {
		for (Marker m : map) {
			m.infoWindowShown = false;
		}
		infoWindowShown = map.contains(this);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		infoWindowShown = false;
		map.remove(this);
	}
}
