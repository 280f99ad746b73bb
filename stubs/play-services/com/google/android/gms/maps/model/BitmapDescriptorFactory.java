/*
 * Stand-in for the Play services BitmapDescriptorFactory: fromResource keeps the resource id in a
 * BitmapDescriptor. No network.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
