/*
 * Fetches 72 hours of hourly forecast for a location key and parses the JSON array into
 * WeatherDataForecast24 objects. The key is stored as a string so it can come from an int, from a
 * LocationData lookup result, or be passed directly. All three constructors set the same result
 * type. AWDataService runs it through its SpiceManager and caches it for three days.
 */
package com.draronor.turkeyhunt.weather.accuweather.request;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.jackson.JacksonFactory;
import com.draronor.turkeyhunt.weather.accuweather.model.LocationData;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataForecast24;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

public class AWForecast24WeatherRequest extends
		GoogleHttpClientSpiceRequest<WeatherDataForecast24[]> {

	private static final String API_URL = "http://api.accuweather.com/";
	private static final String VERSION = "v1";
	private static final String API_KEY = "YOUR_ACCUWEATHER_API_KEY";
	private static final String default_location_key = "2224162";
	private static String TAG = "DRARONOR";
	private String locationKey = null;
	private String url;

	public AWForecast24WeatherRequest(int key) {
		super(WeatherDataForecast24[].class);
		locationKey = String.valueOf(key);
	}

	/**
	 * Takes the key from a location lookup result, so locationData must not be null.
	 */
	public AWForecast24WeatherRequest(LocationData locationData) {
		super(WeatherDataForecast24[].class);
		this.locationKey = locationData.getKey();
	}

	public AWForecast24WeatherRequest(String locationKey) {
		super(WeatherDataForecast24[].class);
		this.locationKey = locationKey;
	}

	@Override
	public WeatherDataForecast24[] loadDataFromNetwork() throws Exception {
		// For example, key 12345 gives forecasts/v1/hourly/72hour/12345.json with en-us text and
		// details. A null key would end up as the text "null" in the path.
		url = API_URL + "forecasts/" + VERSION + "/hourly/72hour/"
				+ locationKey + ".json?apikey=" + API_KEY
				+ "&language=en-us&details=true";

		HttpRequest request = getHttpRequestFactory().buildGetRequest(
				new GenericUrl(url));
		request.setParser(new JacksonFactory().createJsonObjectParser());

		HttpResponse response = request.execute();
		WeatherDataForecast24[] wdf = response.parseAs(getResultType());

		return (wdf);
	}

	/**
	 * Gives, for example, "forecast.12345", which keeps it apart from the current and daily
	 * entries for the same key.
	 */
	public String getCacheKey() {
		return "forecast." + locationKey;
	}

}
