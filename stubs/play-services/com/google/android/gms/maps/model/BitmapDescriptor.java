/*
 * Stand-in for the Play services BitmapDescriptor: it only keeps the drawable resource id it was
 * made from; no bitmap is loaded. No network.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	// Not in the real API: lets tests see which drawable a marker was given.
	public int getResourceId() {
		return resourceId;
	}
}
