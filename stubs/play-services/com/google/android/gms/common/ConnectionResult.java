/*
 * Stand-in for the Play services ConnectionResult: only the SUCCESS status code that
 * GooglePlayServicesUtil reports. No network.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
