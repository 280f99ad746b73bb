/*
 * A RoboSpice request for the 5-day daily forecast of one numeric location key. It parses a single
 * JSON object into DailyWeather, which AWDataService caches for five days under getCacheKey.
 */
package com.draronor.turkeyhunt.weather.accuweather.request;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.jackson.JacksonFactory;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.DailyWeather;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

public class AWDailyWeatherRequest extends
		GoogleHttpClientSpiceRequest<DailyWeather> {
	
	private static final String API_URL = "http://api.accuweather.com/";
	private static final String VERSION = "v1";
	private static final String API_KEY = "YOUR_ACCUWEATHER_API_KEY";

	private int locationKey;
	private String url;

	public AWDailyWeatherRequest(int locationKey) {
		super(DailyWeather.class);
		this.locationKey = locationKey;
	}

	@Override
	public DailyWeather loadDataFromNetwork() throws Exception {
		// For example, key 12345 gives forecasts/v1/daily/5day/12345. Unlike the current and
		// hourly requests, this path has no .json suffix and no language parameter.
		url = API_URL + "forecasts/"+VERSION+"/daily/5day/"+String.valueOf(locationKey)+"?apikey="+API_KEY
				+"&details=true"; 
		
		HttpRequest request = getHttpRequestFactory().buildGetRequest(
				new GenericUrl(url));
		request.setParser(new JacksonFactory().createJsonObjectParser());
		
		HttpResponse response = request.execute();
		// The response is one object rather than an array, so it maps straight onto DailyWeather.
		DailyWeather dw = response.parseAs(getResultType());		
		
		return (dw);
	}
	
	/**
	 * Gives, for example, "daily.12345", which keeps it apart from the current and forecast
	 * entries for the same location.
	 */
	public String getCacheKey(){
		return "daily."+locationKey;
	}

}
