/*
 * Stand-in for the Play services analytics HitBuilders: AppViewBuilder builds an empty hit map for
 * Tracker.send. No network.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		public AppViewBuilder() {
		}

		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
