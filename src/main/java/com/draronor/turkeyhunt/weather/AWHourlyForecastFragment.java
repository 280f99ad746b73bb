/*
 * Shows one day's slice of a cached hourly forecast for the app's default hunting area. The
 * hosting activity supplies DAY (a day of week) and OFFSET (hours since the last sync) as
 * arguments. A cache-only RoboSpice read returns the full forecast array. The listener skips the
 * first OFFSET entries, keeps the run of entries that fall on DAY, and hands them to a row
 * adapter. refresh re-reads the default location from HSGlobal and repeats the request; the
 * SpiceManager runs between onStart and onStop.
 */
package com.draronor.turkeyhunt.weather;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.draronor.turkeyhunt.utils.ISO8601;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataForecast24;
import com.draronor.turkeyhunt.weather.accuweather.request.AWForecast24WeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.MySpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.ParseException;
import java.util.Calendar;

public class AWHourlyForecastFragment extends Fragment {

	private WeatherDataForecast24ArrayAdapter dfAdapter;
	private LocationModel defaultLocation;
	private TextView tvLocation;
	private ListView lv;

	private SpiceManager spiceManager = new SpiceManager(
			MySpiceService.class);

	String dwHeaderText;
	/**
	 * DAY and OFFSET come from the arguments; COUNT and START build up while a result is filtered
	 * and are reset afterwards.
	 */
	private int DAY = 0;
	private int OFFSET = 0;
	private int COUNT = 0;
	private int START = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout hourlyForecastFragment = (RelativeLayout) inflater.inflate(
				R.layout.hourly_forecast_full, container, false);
		
		lv = (ListView) hourlyForecastFragment.findViewById(R.id.lv);
		tvLocation = (TextView) hourlyForecastFragment
				.findViewById(R.id.tvLocation);

		// Both default to 0 when the activity supplied no value.
		DAY = getArguments().getInt("DAY", 0);
		OFFSET = getArguments().getInt("OFFSET", 0);

		defaultLocation = ((HSGlobal) (getActivity().getApplication()))
				.getDefaultLocation();

		// Without a default location the list stays empty and no request is made.
		if (defaultLocation != null) {
			tvLocation.setText("Hunting Area: " + defaultLocation.getName());
			requestForecast(defaultLocation.getLocationKey());
		}

		return hourlyForecastFragment;
	}

	@Override
	public void onStart() {
		spiceManager.start(getActivity());
		super.onStart();
	}

	@Override
	public void onStop() {
		spiceManager.shouldStop();
		super.onStop();
	}
	
	public void refresh() {
		defaultLocation = ((HSGlobal) (getActivity().getApplication()))
				.getDefaultLocation();
		
		if (defaultLocation != null) {
			requestForecast(defaultLocation.getLocationKey());
		}
	}

	// Loads the cached 24-hour forecast for the location
	public void requestForecast(int locKey) {

		// getFromCache returns only a stored result no older than 72 hours and does not contact
		// the network.
		AWForecast24WeatherRequest request = new AWForecast24WeatherRequest(
				locKey);
		// The spinner is turned on here; either callback turns it off.
		getActivity().setProgressBarIndeterminateVisibility(true);
		spiceManager.getFromCache(WeatherDataForecast24[].class,
				request.getCacheKey(), DurationInMillis.ONE_HOUR * 72,
				new AccuweatherRequestForecast24Listener());
	}

	/* Receives the result */
	private final class AccuweatherRequestForecast24Listener implements
			RequestListener<WeatherDataForecast24[]> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			getActivity().setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public void onRequestSuccess(WeatherDataForecast24[] result) {
			getActivity().setProgressBarIndeterminateVisibility(false);
			if (result != null) {

				WeatherDataForecast24[] validResult;

				// Starting at OFFSET skips hours that have passed since the sync; e.g. OFFSET 5
				// ignores result[0] to result[4].
				for (int i = OFFSET; i < result.length; i++) {

					try {
						Calendar c1 = ISO8601.toCalendar(result[i].getDateTime());

						int dayOfWeek = c1.get(Calendar.DAY_OF_WEEK);
						
						// START records the first matching index and COUNT the number of matches;
						// the copy below takes COUNT consecutive entries from START, so the
						// matches must be contiguous.
						if (dayOfWeek == DAY) {
							COUNT++;
							if (START == -1)
								START = i;
						}

					} catch (ParseException e) {
						// An entry whose time cannot be parsed is left out of the count.
						e.printStackTrace();
					}
				}

				validResult = new WeatherDataForecast24[COUNT];

				for (int i = 0; i < COUNT; i++) {
					validResult[i] = result[START + i];
				}

				dfAdapter = new WeatherDataForecast24ArrayAdapter(
						getActivity(), validResult);
				lv.setAdapter(dfAdapter);
				// Reset so the next refresh filters from a clean state.
				COUNT = 0;
				START = -1;

				tvLocation.setText("Hunting Area: " + defaultLocation.getName());
			}
		}
	}

// START CUSTOM ARRAY ADAPTER CLASS-------------------------------------------

	private class WeatherDataForecast24ArrayAdapter extends
			ArrayAdapter<WeatherDataForecast24> {
		private final Context context;
		private final WeatherDataForecast24[] values;
		private TextView tvUpdateTime;
		private ImageView ivWeatherIcon;
		private TextView tvTemperature;
		private TextView tvWeatherPhrase;
		private TextView tvWind;
		private TextView tvTemperatureFeelsLike;
		private TextView tvPrecipitation;

		public WeatherDataForecast24ArrayAdapter(Context context,
				WeatherDataForecast24[] objects) {
			super(context, R.layout.forecast_weather_teaser, objects);
			this.context = context;
			this.values = objects;
		}

		/**
		 * Inflates a new row on every call and fills it from the forecast entry at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView = inflater.inflate(R.layout.forecast_weather_teaser,
					parent, false);
			WeatherDataForecast24 wdf = values[position];

			String temperature = wdf.getTemperature().getDisplayText();
			String precip = "Precip Chance " + wdf.getPrecipitationProbability() + "%";
			String wind = wdf.getWind().getSpeed().getDisplayText() + "\n" + wdf.getWind().getDirection().getEnglish();
			String updateTime = wdf.getFormattedDateTime();
			String weatherPhrase = wdf.getIconPhrase();
			int weatherIcon = wdf.getWeatherIcon();

			tvUpdateTime = (TextView) rowView
					.findViewById(R.id.tvForecastTeaserUpdateTime);
			ivWeatherIcon = (ImageView) rowView.findViewById(R.id.ivWeatherIcon);
			tvWeatherPhrase = (TextView) rowView
					.findViewById(R.id.tvWeatherPhrase);
			tvTemperature = (TextView) rowView.findViewById(R.id.tvTemperature);
			tvWind = (TextView) rowView.findViewById(R.id.tvWind);
			tvPrecipitation = (TextView)rowView.findViewById(R.id.tvPrecipitation);
			ivWeatherIcon = (ImageView) rowView.findViewById(R.id.ivWeatherIcon);

			tvUpdateTime.setText(updateTime);
			tvWeatherPhrase.setText(weatherPhrase);
			tvTemperature.setText(temperature);
			tvWeatherPhrase.setText(weatherPhrase);
			tvPrecipitation.setText(precip);
			tvWind.setText(wind);
			
			// Icon numbers start at 1, so the lookup uses weatherIcon - 1; a -1 entry leaves the
			// layout's default image in place.
			int resId = AW_WeatherIconLookup.IMAGE_LOOKUP[(weatherIcon - 1)];
			
			if(resId != -1){
				ivWeatherIcon.setImageResource(resId);
			}

			return rowView;
		}
	}
//END CUSTOM ARRAY ADAPTER CLASS--------------------------------

}
