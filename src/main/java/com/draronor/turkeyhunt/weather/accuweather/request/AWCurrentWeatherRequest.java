/*
 * A RoboSpice request that fetches current conditions for one numeric location key and parses the
 * JSON array into WeatherDataCurrent objects. The SpiceManager in AWDataService runs
 * loadDataFromNetwork and caches the result under getCacheKey for one hour.
 */
package com.draronor.turkeyhunt.weather.accuweather.request;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.jackson.JacksonFactory;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataCurrent;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

public class AWCurrentWeatherRequest extends
		GoogleHttpClientSpiceRequest<WeatherDataCurrent[]> {
	
	private static final String API_URL = "http://api.accuweather.com/";
	private static final String VERSION = "v1";
	private static final String API_KEY = "YOUR_ACCUWEATHER_API_KEY";

	private int locationKey;
	private String url;

	public AWCurrentWeatherRequest(int locationKey) {
		super(WeatherDataCurrent[].class);
		this.locationKey = locationKey;
	}

	@Override
	public WeatherDataCurrent[] loadDataFromNetwork() throws Exception {
		// The URL is rebuilt on each load. For example, key 12345 gives the path
		// currentconditions/v1/12345.json with English text and details turned on.
		url = API_URL + "currentconditions/"+VERSION+"/"+String.valueOf(locationKey)+".json?apikey="+API_KEY
				+"&language=en&details=true";
		
		HttpRequest request = getHttpRequestFactory().buildGetRequest(
				new GenericUrl(url));
		// The JSON parser must be set before execute, or parseAs cannot read the body. The body is
		// an array, hence the array result type.
		request.setParser(new JacksonFactory().createJsonObjectParser());
		
		HttpResponse response = request.execute();
		WeatherDataCurrent[] wdc = response.parseAs(getResultType());
		
		return (wdc);
	}
	
	/**
	 * The prefix keeps this entry apart from daily and forecast entries for the same key, e.g.
	 * "current.12345".
	 */
	public String getCacheKey(){
		return "current."+locationKey;
	}

}
