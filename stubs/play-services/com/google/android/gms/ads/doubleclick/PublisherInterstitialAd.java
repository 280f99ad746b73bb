/*
 * Stand-in for the Play services PublisherInterstitialAd: loadAd makes it count as loaded at once;
 * show() shows nothing, marks it not loaded and reports onAdClosed to its listener. No network.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	// Like the real one, an ad that is not loaded is not shown.
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}
}
