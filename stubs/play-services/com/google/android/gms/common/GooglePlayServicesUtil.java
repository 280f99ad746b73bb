/*
 * Stand-in for the Play services GooglePlayServicesUtil: it always reports Play services as
 * available (ConnectionResult.SUCCESS), as on a phone that has them, and its error dialog is a
 * plain AlertDialog naming the status. No network.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/*
	 * The request code is unused: the dialog offers no update to start.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services is not available (status " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
