package com.draronor.turkeyhunt.weather.accuweather.request;

import android.app.Application;

import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

/**
 * The Spice service of AWDataService, declared in the same process as that service. It stores
 * results with the same persister and in the same cache folder as MySpiceService, so the screens
 * read the synced data back through MySpiceService.
 */
public class InAnotherProcessSpiceService extends GoogleHttpClientSpiceService {

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		return MySpiceService.createSharedCacheManager(application);
	}
}
