/*
 * Stand-in for the Play services CameraUpdate: a change of camera made by CameraUpdateFactory
 * (a new target and/or zoom, or bounds to fit into a box of pixels). GoogleMap applies it at once.
 * No network.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	// The zoom range of a normal Google map.
	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;
	// Web Mercator stops at this latitude.
	private static final double MAX_LATITUDE = 85.05112878;

	// A null target or a NaN zoom keeps the camera's own.
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int width;
	private final int height;
	private final int padding;

	CameraUpdate(LatLng target, float zoom) {
		this(target, zoom, null, 0, 0, 0);
	}

	CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
		this(null, Float.NaN, bounds, width, height, padding);
	}

	private CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}

	CameraPosition apply(CameraPosition camera) {
		LatLng newTarget = target != null ? target : camera.target;
		double newZoom = Float.isNaN(zoom) ? camera.zoom : zoom;
		if (bounds != null) {
			// The centre of the bounds, and the zoom at which their span just fits into the box
			// less its padding on each side, with a world 256 * 2^zoom pixels wide.
			LatLng sw = bounds.southwest;
			LatLng ne = bounds.northeast;
			newTarget = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			double boxWidth = Math.max(1, width - 2 * padding);
			double boxHeight = Math.max(1, height - 2 * padding);
			double lngSpan = (ne.longitude - sw.longitude) / 360;
			double latSpan = mercatorY(sw.latitude) - mercatorY(ne.latitude);
			newZoom = Math.min(log2(boxWidth / (256 * lngSpan)), log2(boxHeight / (256 * latSpan)));
		}
		newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		return new CameraPosition.Builder().target(newTarget).zoom((float) newZoom).build();
	}

	// The latitude's distance from the top of the Web Mercator world, as a fraction of its height.
	private static double mercatorY(double latitude) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	// A span of 0 gives an infinite zoom, which the caller clamps to MAX_ZOOM.
	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}
}
