/*
 * Stand-in for the Play services AdListener: the callbacks the app overrides, all empty here. The
 * stand-in ads report only onAdClosed (when an interstitial's show() runs). No network.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
