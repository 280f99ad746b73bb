/*
 * Background service that syncs AccuWeather data for the saved locations through a RoboSpice
 * SpiceManager. Each start reloads the saved locations and, if a default location exists and the
 * online flag is set, looks up its coordinates. Each success starts the next step: the lookup
 * starts current conditions, current starts daily, and daily starts hourly for the location at
 * locationDataCount. Hourly then advances to the next location. After the last location it stores
 * lastSync and asks the manager to stop. Every failure callback is empty, so any failed request
 * ends the chain.
 */
package com.draronor.turkeyhunt.weather.accuweather.request;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.DailyWeather;
import com.draronor.turkeyhunt.weather.accuweather.model.LocationData;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataCurrent;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataForecast24;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Calendar;

public class AWDataService extends Service {
	private static String TAG = "DRARONOR";
	/**
	 * Runs requests in InAnotherProcessSpiceService. It is started in onStartCommand and asked to
	 * stop after the last location or in onDestroy.
	 */
	private SpiceManager spiceManager = new SpiceManager(
			InAnotherProcessSpiceService.class);
	private int locationIndex = -1;
	private LocationDBAdapter locationDataBaseAdapter;
	private LocationModel defaultLocation;
	/**
	 * Index into locationList of the location being synced. All three weather listeners read it,
	 * and only the hourly listener advances it.
	 */
	private int locationDataCount = 0;
	private SharedPreferences prefs;
	private ArrayList<LocationModel> locationList;
	
	@Override
	public IBinder onBind(final Intent intent) {
		return (null);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Re-read with MODE_MULTI_PROCESS so that values written to "sync_file" by another process
		// are seen.
		prefs = getSharedPreferences("sync_file", Context.MODE_MULTI_PROCESS); 
		
		// After a finished sync has called shouldStop, the manager must be started again. The
		// check avoids starting a running manager twice.
		if (!spiceManager.isStarted()) {
			spiceManager.start(this);
		}
		
		// The flag defaults to online if it has never been written. local is 0 when online and 1
		// when offline.
		boolean isOnline = prefs.getBoolean("isonline", true);
		int local = isOnline ? 0 : 1;

		// Each start syncs the areas saved now, from the first one
		this.defaultLocation = this.locationDataBaseAdapter.getDefaultLocation();
		this.locationList = this.locationDataBaseAdapter.getAllLocations();
		this.locationDataCount = 0;
		
		// With no default location, or when offline, nothing is requested and the sticky service
		// stays idle.
		if (this.defaultLocation != null && local == 0) {
			requestLocation(defaultLocation.getLatitude(),
					defaultLocation.getLongitude());
		}

		// START_STICKY asks the system to recreate the service if it is killed.
		return (Service.START_STICKY);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.locationDataBaseAdapter.close();
		if (this.spiceManager.isStarted()) {
			this.spiceManager.shouldStop();
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();

		///Location stuff
		this.locationDataBaseAdapter = new LocationDBAdapter(this);
		// Keeps the adapter returned by open; onDestroy closes it.
		this.locationDataBaseAdapter = this.locationDataBaseAdapter.open();
		defaultLocation = this.locationDataBaseAdapter.getDefaultLocation();

		// onStartCommand reloads both the default location and the list on every start anyway.
		if (this.defaultLocation != null) {
			// set the global location
			HSGlobal globalVariable = (HSGlobal) getApplication();
			globalVariable.setDefaultLocation(defaultLocation);

			this.locationList = this.locationDataBaseAdapter.getAllLocations();
			
			if (this.locationIndex < 0 ){
				this.locationIndex = 0;
			}
		}

		prefs = getSharedPreferences("sync_file", Context.MODE_MULTI_PROCESS);
		
		// Reattach to a location request that may still be running
		spiceManager.addListenerIfPending(LocationData.class, null, new AccuweatherRequestLocationListener());
	}

	public void requestLocation(final double latitude, final double longitude) {

		AWLocationRequest request = new AWLocationRequest(latitude, longitude);
		// ALWAYS_EXPIRED sends every coordinate lookup to the network. Its listener starts the
		// weather chain.
		spiceManager.execute(request, request.getCacheKey(),
				DurationInMillis.ALWAYS_EXPIRED, new AccuweatherRequestLocationListener());
	}

	public void requestForecast(int locationKey) {

		AWForecast24WeatherRequest request = new AWForecast24WeatherRequest(locationKey);
		// Hourly data is cached for three days, current for one hour and daily for five days. A
		// cached entry younger than its duration is returned without a network call.
		spiceManager.execute(request, request.getCacheKey(),
				DurationInMillis.ONE_DAY * 3, new AccuweatherRequestForecast24Listener());
	}

	private void requestCurrent(final int locationKey) {

		AWCurrentWeatherRequest request = new AWCurrentWeatherRequest(locationKey);
		spiceManager.execute(request, request.getCacheKey(),
				DurationInMillis.ONE_HOUR, new AccuweatherRequestCurrentListener());
	}

	private void requestDaily(final int locationKey) {

		AWDailyWeatherRequest request = new AWDailyWeatherRequest(locationKey);
		spiceManager.execute(request, request.getCacheKey(),
				DurationInMillis.ONE_DAY * 5, new AWDailyWeatherRequestListener());
	}

	private final class AWDailyWeatherRequestListener implements RequestListener<DailyWeather> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
		}

		@Override
		public void onRequestSuccess(final DailyWeather dailyWeather) {

			// Reads the same index as the current request, so the hourly forecast is for the same
			// location.
			final LocationModel location = AWDataService.this.locationList.get(AWDataService.this.locationDataCount);

			AWDataService.this.requestForecast(location.getLocationKey());
		}

	}

	private final class AccuweatherRequestCurrentListener implements
			RequestListener<WeatherDataCurrent[]> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {

		}

		@Override
		public void onRequestSuccess(WeatherDataCurrent[] result) {

			final LocationModel location = AWDataService.this.locationList.get(AWDataService.this.locationDataCount);

			AWDataService.this.requestDaily(location.getLocationKey());
		}

	}

	private final class AccuweatherRequestForecast24Listener implements
			RequestListener<WeatherDataForecast24[]> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {

		}

		@Override
		public void onRequestSuccess(WeatherDataForecast24[] result) {
			// The index moves only after the last of the three requests. With two locations it
			// becomes 1, which starts location 1, and then 2, which ends the sync.
			AWDataService.this.locationDataCount++;
			/** move on to the next saved location, or finish the sync when all are done **/
			if (AWDataService.this.locationDataCount < AWDataService.this.locationList.size()) {
				final LocationModel location = AWDataService.this.locationList.get(AWDataService.this.locationDataCount);

				AWDataService.this.requestCurrent(location.getLocationKey());
			} else {
				final Calendar c = Calendar.getInstance();
				
				//Reset the counter
				AWDataService.this.locationDataCount = 0;
				// The counter is reset first so the next start begins at index 0. commit writes
				// the current time synchronously.
				SharedPreferences.Editor editor = AWDataService.this.prefs.edit();
				editor.putLong("lastSync", c.getTime().getTime());
		        editor.commit();
		        if(AWDataService.this.spiceManager.isStarted()) {
		        	AWDataService.this.spiceManager.shouldStop();
		        }
			}
		}
	}

	private final class AccuweatherRequestLocationListener implements
			RequestListener<LocationData> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {

		}

		@Override
		public void onRequestSuccess(LocationData result) {
			/** pull the location and initiate the requests **/

			// Clear out the existing cached data that is already there
			AWDataService.this.spiceManager.removeDataFromCache(WeatherDataForecast24[].class);
			AWDataService.this.spiceManager.removeDataFromCache(WeatherDataCurrent[].class);
			AWDataService.this.spiceManager.removeDataFromCache(DailyWeather.class);
			
			// Uses the saved list at the current index, not the lookup result. An empty list
			// throws here.
			final LocationModel location = AWDataService.this.locationList.get(AWDataService.this.locationDataCount);

			AWDataService.this.requestCurrent(location.getLocationKey());

		}
	}
}
