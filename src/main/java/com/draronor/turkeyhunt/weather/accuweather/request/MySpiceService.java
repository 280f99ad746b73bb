package com.draronor.turkeyhunt.weather.accuweather.request;

import android.app.Application;

import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.googlehttpclient.json.JacksonObjectPersisterFactory;

/**
 * Runs the AccuWeather requests of the screens and keeps their results (LocationData,
 * WeatherDataCurrent[], DailyWeather, WeatherDataForecast24[]) as JSON files in the app's cache
 * folder, where getFromCache reads them back. InAnotherProcessSpiceService writes to the same
 * folder in the same way, so what the background sync fetched is found here.
 */
public class MySpiceService extends GoogleHttpClientSpiceService {

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		return createSharedCacheManager(application);
	}

	/**
	 * One Jackson file persister for every result type, arrays included, in the default folder
	 * (cacheDir/robospice-cache).
	 */
	static CacheManager createSharedCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		cacheManager.addPersister(new JacksonObjectPersisterFactory(application));
		return cacheManager;
	}
}
