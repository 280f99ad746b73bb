/*
 * Stand-in for the Play services analytics Tracker: it accepts hits and sends nothing. No network.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void send(Map<String, String> hit) {
	}
}
