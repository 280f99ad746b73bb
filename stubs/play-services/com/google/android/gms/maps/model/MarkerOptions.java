/*
 * Stand-in for the Play services MarkerOptions: a reusable, chainable holder of a marker's
 * position, title and icon. GoogleMap.addMarker copies the values, so changing the options later
 * does not move a marker already added. No network.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
