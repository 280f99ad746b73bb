/*
 * Shows a small current-weather teaser for the default location, and when it is tapped, opens the
 * full current-weather screen if the synced data is recent enough. On resume or refresh it asks a
 * SpiceManager for current conditions, which may be cached for up to an hour. If that request
 * fails, it falls back to a forecast array cached for up to three days and shows the entry whose
 * index is the number of hours since the last sync. The spice manager is started in onStart and
 * stopped in onStop, and requests are issued from onResume, which runs between them. OFFSET is
 * derived from the "lastSync" preference and is shared by the click handler, refresh and the
 * forecast listener.
 */
package com.draronor.turkeyhunt.weather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.SetLocationActivity;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataCurrent;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataForecast24;
import com.draronor.turkeyhunt.weather.accuweather.request.AWCurrentWeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.AWForecast24WeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.MySpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Calendar;
import java.util.Date;

public class AWCurrentFragment extends Fragment
{
	private LocationModel 			defaultLocation;
	/**
	 * Created along with the fragment, but it only executes requests between start in onStart and
	 * shouldStop in onStop.
	 */
	private SpiceManager 			spiceManager = new SpiceManager(MySpiceService.class);
	private WeatherDataCurrent 		weatherDataCurrent; 
	private WeatherDataForecast24 	weatherDataForecast24[]; 
	private ProgressBar				mProgressBar;
	
	/* Widgets */
	private TextView   tvTemperature;				/* Temperature label */
	private TextView   tvPrecipitation;				/* Precipitation label */
	private TextView   tvHumidity;					/* Humidity label */
	private ImageView  ivWeatherIcon;   			/* Weather Icon */
	/**
	 * Holds the whole hours since the last sync, or -1 until it has been computed. It is used both
	 * to gate the click and as the index into the forecast array. A missing lastSync does not
	 * reset it, so it keeps its last value.
	 */
	private int 	   OFFSET = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle saved)
	{

		LinearLayout weatherFragment = (LinearLayout) inflater.inflate(R.layout.current_weather_teaser, group, false);
		
		// The detail screen opens only when the sync is less than 72 hours old and a default
		// location exists that was created no later than the last sync. Otherwise the user is
		// prompted to sync or to set a location.
		weatherFragment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				long elapsed=0, millis;
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		        millis = pref.getLong("lastSync", 0);
		        // A missing preference reads as 0, so the age calculation is skipped when no sync
		        // was ever stored.
		        if (millis > 1) {
		            Calendar cal = Calendar.getInstance();
		            Calendar now = (Calendar) cal.clone();
				    Date date = new Date(millis);
	            	cal.setTime(date);
	            	elapsed = now.getTimeInMillis() - cal.getTimeInMillis();
    	        	// Integer division converts milliseconds to whole hours, truncating; for
    	        	// example, 5,400,000 ms (90 minutes) gives 1.
    	        	elapsed = ((elapsed / 1000) / 60) / 60;
    	        	OFFSET = (int) elapsed;
		        }
		        // OFFSET 71 passes and 72 brings up the sync prompt. -1, meaning the age was never
		        // computed, also brings up the prompt.
		        if (OFFSET > -1 && OFFSET < 72) {
		        	/* Check that the location has not been added since the last sync */
		        	defaultLocation = ((HSGlobal) getActivity().getApplication()).getDefaultLocation();
		        	if (defaultLocation != null) { /* Prevent from going into Current weather view if there is no default location */
				        long lastSync = pref.getLong("lastSync", 0);
				        long locationAdded = defaultLocation.getTimeCreated();
				        // A location created after the last sync has no synced weather yet, so the
				        // user is asked to sync instead.
				        if (locationAdded > lastSync)
				        	CheckDataSynced();
				        else {
				        	// Also refreshes the teaser while the detail activity is started.
				        	requestCurrent(defaultLocation.getLocationKey());
				        	Intent intent = new Intent();
		                	intent.setClass(getActivity(), AWCurrentClient.class);
		                	startActivity(intent);
				        }
		        	}
		        	else CheckLocation(); /* ask the user to set a location */	
		        }
		        else
		        	CheckDataSynced();
			}
			
		});
		
		
		// get references to the widgets
        mProgressBar = (ProgressBar) weatherFragment.findViewById( R.id.progressBar1 );
        // The spinner stays visible until one of the request listeners hides it.
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
		tvTemperature = (TextView) weatherFragment.findViewById(R.id.tvTemperature);
	    tvPrecipitation = (TextView) weatherFragment.findViewById(R.id.tvPrecipitation);
		tvHumidity = (TextView) weatherFragment.findViewById(R.id.tvHumidity);
		ivWeatherIcon = (ImageView) weatherFragment.findViewById(R.id.ivWeatherIcon);
		return weatherFragment;
	}
	
	
	
	/**
	 * The spice manager must be started before any request runs, and onResume, which issues the
	 * first request, comes after this.
	 */
	@Override
    public void onStart() { spiceManager.start(getActivity()); super.onStart(); }

    /**
     * Request the current weather for the default location
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // Without a default location no request is made, and the spinner stays visible.
        defaultLocation = ((HSGlobal) getActivity().getApplication()).getDefaultLocation();
        if (defaultLocation != null) 
        {	
        	requestCurrent(defaultLocation.getLocationKey());
        }
    }
	
    /**
     * Stop the spice manager
     */
    @Override
    public void onStop() {
        // Stops the spice manager that onStart started, pairing each start with a stop.
        spiceManager.shouldStop(); super.onStop();   
    }
    
    /**
     * Save the state of the fragment
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Check whether the data had been synced with a 
     * new location added to the list. 
     */
    private void CheckDataSynced()
    {
    	// The dialog cannot be cancelled, so the user must choose. Yes hands the sync to the host
    	// activity, which must be a HomeActivity for the cast to succeed.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage("You have added a new hunt area or your weather data has expired. You must sync the weather information in order to use most features of the app. Would you like to sync the weather information now?")
    	       .setCancelable(false)
    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	        		((HomeActivity) getActivity()).checkDataConnection();
    	           }
    	       })
    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    }
	
    
    /**
     * Check location added
     */
    private void CheckLocation()
    {
    	// Yes opens the location setup screen, and No only closes the dialog.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage("You have no locations set, do you want to set them?")
    	       .setCancelable(false)
    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   Intent i = new Intent(getActivity(), SetLocationActivity.class);
    	        	   startActivity(i);
    	           }
    	       })
    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    }
	    

	public void requestCurrent(int locationkey)
    {
        AWCurrentWeatherRequest request = new AWCurrentWeatherRequest(locationkey);
        // The request's cache key lets a result younger than one hour come from the cache instead
        // of the network.
        spiceManager.execute(request, request.getCacheKey(), DurationInMillis.ONE_HOUR, new AccuweatherRequestCurrentListener());
    }

    
    public void requestForecast(int locationKey) {
    	AWForecast24WeatherRequest request = new AWForecast24WeatherRequest(locationKey);
        // A forecast stays valid in the cache for up to three days, which covers the 72-hour
        // window the click handler accepts.
        spiceManager.execute(request, request.getCacheKey(), DurationInMillis.ONE_DAY * 3, new AccuweatherRequestForecast24Listener());
	}
    
    
    /**
     * AccuweatherRequestCurrentListener Inner Class 
     *
     */
    private final class AccuweatherRequestCurrentListener implements RequestListener<WeatherDataCurrent[]>
    {
    	@Override
        public void onRequestFailure(SpiceException spiceException)
        {
        	// If current conditions can't be fetched, the forecast is requested instead, using the
        	// defaultLocation set by the last onResume, click or refresh.
        	requestForecast(defaultLocation.getLocationKey());
        }

        @Override
        public void onRequestSuccess(WeatherDataCurrent[] result)
        {
            // Only the first element of the result is shown, and the spinner is hidden before
            // rendering.
            weatherDataCurrent = result[0];
            mProgressBar.setVisibility(ProgressBar.GONE);
            showCurrentWeather();
        }
    }
    
    /**
     * AccuweatherRequestForecast24Listener
     *
     */
    private final class AccuweatherRequestForecast24Listener implements RequestListener<WeatherDataForecast24[]>
    {
    	@Override
        public void onRequestFailure(SpiceException spiceException) 
    	{ 
    		// Reached when the forecast fallback fails too, so the labels are cleared and a
    		// placeholder icon is shown.
    		mProgressBar.setVisibility(ProgressBar.GONE);
            tvHumidity.setText("");
            tvPrecipitation.setText("");
            tvTemperature.setText("No weather data");
            ivWeatherIcon.setImageResource(R.drawable.dummy);
    	}

        @Override
        public void onRequestSuccess(WeatherDataForecast24[] result)
        {
            weatherDataForecast24 = result;
            mProgressBar.setVisibility(ProgressBar.GONE);
            // OFFSET selects the forecast hour matching the time since sync.
            showOfflineWeather(OFFSET);
        }
    }

    
    /**
     * Show current weather data
     */
    private void showCurrentWeather()
    {
    	// The imperial value and unit are joined with a degree sign; for example, 54.0 and "F"
    	// become "54.0 °F".
    	double temperatureValue = weatherDataCurrent.getTemperature().getImperial().getValue();
    	String temperatureUnit = weatherDataCurrent.getTemperature().getImperial().getUnit();
        String temperature = new StringBuilder().append(temperatureValue).append(" ").append("\u00B0").append(temperatureUnit).toString();
        String humidity = new StringBuilder().append(weatherDataCurrent.getRelativeHumidity()).append("%").toString();
        String precip = weatherDataCurrent.getPrecip1hr().getImperial().getDisplayText();
        
        
        tvHumidity.setText("Humidity: " + humidity);
        tvPrecipitation.setText("Precipitation: " + precip);
        tvTemperature.setText(temperature);
        
        /* Set the weather ICON here */
        int weatherIcon = weatherDataCurrent.getWeatherIcon();
        
        /* Use the lookup to get the correct icon */
        int resId = AW_WeatherIconLookup.IMAGE_LOOKUP[weatherIcon - 1];
        // Icon numbers start at 1, so icon n sits at IMAGE_LOOKUP[n - 1]. A -1 entry means there
        // is no image, and the previous icon stays in place.
        if (resId != -1)
        	ivWeatherIcon.setImageResource(resId);
    }
    
    /**
     * Show offline weather data
     */
    private void showOfflineWeather(int i)
    {
    	// The index must fall within the array. For example, OFFSET 5 shows result[5], while -1 or
    	// an index past the last entry shows the no-data state instead.
    	if (weatherDataForecast24 != null && i >= 0 && i < weatherDataForecast24.length) {
	    	double temperatureValue = weatherDataForecast24[i].getTemperature().getValue();
	    	String temperatureUnit = weatherDataForecast24[i].getTemperature().getUnit();
	        String temperature = new StringBuilder().append(temperatureValue).append(" ").append("\u00B0").append(temperatureUnit).toString();
	        String humidity = new StringBuilder().append(weatherDataForecast24[i].getRelativeHumidity()).append("%").toString();
	        // Forecast entries are shown with "NA" for precipitation.
	        String precip = "NA";
	        
	        tvHumidity.setText("Humidity: " + humidity);
	        tvPrecipitation.setText("Precipitation: " + precip);
	        tvTemperature.setText(temperature);
	       
	        
	        /* Set the weather ICON here */
	        int weatherIcon = weatherDataForecast24[i].getWeatherIcon();
	        
	        /* Use the lookup to get the correct icon */
	        int resId = AW_WeatherIconLookup.IMAGE_LOOKUP[weatherIcon - 1];
	        if (resId != -1)
	        	ivWeatherIcon.setImageResource(resId);
    	}
    	else {
    		tvHumidity.setText("");
            tvPrecipitation.setText("");
            tvTemperature.setText("No weather data");
            ivWeatherIcon.setImageResource(R.drawable.dummy);
    	}
    }
    
    /**
     * Refresh the data
     */
    public void refresh(int locationKey)
    {
        // OFFSET is recomputed in the same way as in the click handler, so a forecast fallback
        // shows the hour matching the time since the last sync.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        long elapsed=0, millis = pref.getLong("lastSync", 0);
        if (millis > 1) {
            Calendar cal = Calendar.getInstance();
            Calendar now = (Calendar) cal.clone();
		    Date date = new Date(millis);
        	cal.setTime(date);
        	elapsed = now.getTimeInMillis() - cal.getTimeInMillis();
        	elapsed = ((elapsed / 1000) / 60) / 60;
        	OFFSET = (int) elapsed;
        }
    	// The spinner is shown again until the new request's listener hides it.
    	mProgressBar.setVisibility(ProgressBar.VISIBLE);
        defaultLocation = ((HSGlobal) getActivity().getApplication()).getDefaultLocation();
    	requestCurrent(defaultLocation.getLocationKey());
    }
}
