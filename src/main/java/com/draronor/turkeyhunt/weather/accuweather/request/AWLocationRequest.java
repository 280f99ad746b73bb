/*
 * Looks up the location record for a latitude and longitude through the geoposition search and
 * parses it into LocationData. The URL and cache key are both fixed in the constructor from
 * coordinates rounded to two decimals, so points that round alike share one request and one cache
 * entry.
 */
package com.draronor.turkeyhunt.weather.accuweather.request;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.jackson.JacksonFactory;
import com.draronor.turkeyhunt.weather.accuweather.model.LocationData;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

public class AWLocationRequest extends GoogleHttpClientSpiceRequest<LocationData> {
	
	private static final String API_URL = "http://api.accuweather.com/";
	private static final String VERSION = "v1";
	private static final String API_KEY = "YOUR_ACCUWEATHER_API_KEY";

	private String url;
	private String cacheKey;

	public AWLocationRequest(double latitude, double longitude){
		super(LocationData.class);
		
		// locales with a decimal comma would otherwise break the query
		final String latString = String.format("%.2f", latitude).replace(",", ".");
		// For example, 42.3456 formats as "42.35", or as "42,35" under a decimal-comma locale,
		// which the replace turns back into "42.35". Longitude is handled the same way.
		final String lonString = String.format("%.2f", longitude).replace(",", ".");
		
		this.url = API_URL + "locations/" + VERSION 
				+"/cities/geoposition/search.json?q="+latString+","+lonString
				+ "&apikey=" + API_KEY + "&language=en-us";
		
		// The key is just the rounded pair, e.g. "42.35,-71.06", with no prefix.
		this.cacheKey =  latString + "," + lonString;
	}
	
	@Override
	public LocationData loadDataFromNetwork() throws Exception {
		HttpRequest request = getHttpRequestFactory().buildGetRequest(
				new GenericUrl(url));
		request.setParser(new JacksonFactory().createJsonObjectParser());
		
		HttpResponse response = request.execute();

		// The response is parsed as a single object, not an array.
		return (response.parseAs(getResultType() ));
	}
	
	public String getCacheKey(){
		return(cacheKey);
	}
}
