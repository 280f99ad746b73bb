/*
 * Shows a five-day daily forecast for the app's default hunting area as a list, one row per day,
 * and lets the user switch areas. onCreate loads the saved locations from the database and the
 * last sync time from shared preferences. onResume then asks the spice manager for the area's
 * forecast from its cache, keyed by the request's cache key, and the listener builds the row
 * adapter when data arrives. The spice manager is started in onStart before onResume issues the
 * request, and stopped in onStop. Picking an area in the popup updates the app-wide default
 * location and requests the forecast again.
 */
package com.draronor.turkeyhunt.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.model.LatLng;
import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.SetLocationActivity;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.draronor.turkeyhunt.utils.TimeUtils;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.DailyForecastData;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.DailyWeather;
import com.draronor.turkeyhunt.weather.accuweather.request.AWDailyWeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.MySpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AWDailyForecastClient extends Activity {
	/**
	 * Usable screen height in pixels, set once in onCreate; each forecast row takes one fifth of
	 * it, so five days fill the list.
	 */
	private float pxHeight;
	private ListView lv;
	private TextView tvLocation;
	private LocationModel defaultLocation;

	private DailyForecastDataArrayAdapter dfAdapter;

	String dwHeaderText;

	/**
	 * Runs requests through MySpiceService; it is started in onStart and told to stop in onStop.
	 */
	private SpiceManager spiceManager = new SpiceManager(MySpiceService.class);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_forecast_full);

		this.lv = (ListView) findViewById(R.id.lv);

		//ActionBar
		ActionBar ab = getActionBar();
		// Turns the home icon into an up button, handled as android.R.id.home in
		// onOptionsItemSelected.
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = this.getResources().getDisplayMetrics().density;
		// Screen height minus 82 dp converted to pixels; for example, 1920 px at density 3.0 gives
		// 1920 - 246 = 1674.
		this.pxHeight = (outMetrics.heightPixels - 82 * density);	

		// The adapter stays open for the activity's life and is closed in onDestroy. locationList
		// is only loaded here, so the popup lists the areas that existed when the activity was
		// created.
		locationDBAdapter = new LocationDBAdapter(this);
		locationDBAdapter = locationDBAdapter.open();
		locationList = locationDBAdapter.getAllLocations();
		this.defaultLocation = ((HSGlobal) getApplication()).getDefaultLocation();
		this.tvLocation = (TextView) findViewById(R.id.tvLocation);
		// onResume finishes the activity when no default location is set
		if (defaultLocation != null) {
			tvLocation.setText("Hunting Area: " + defaultLocation.getName());
		}

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		long millis = pref.getLong("lastSync", 0);
		// A stored value of 0 means no sync time exists, so the hour count is only computed when
		// one was saved.
		if (millis > 1) {
			Calendar cal = Calendar.getInstance();		
			Calendar now = (Calendar) cal.clone();
			Date date = new Date(millis);
			cal.setTime(date);

			// hours since the last sync
			long hours = (now.getTimeInMillis() - cal.getTimeInMillis())/(60 * 60 * 1000);
			// Integer division truncates; a sync 150 minutes ago gives 9,000,000 ms / 3,600,000 =
			// 2 hours.
			OFFSET = (int) hours;
		}
	}

	protected void onStart() {
		// Started before super.onStart so the manager is running by the time onResume issues the
		// cache request.
		spiceManager.start(this);
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	protected void onStop() {
		spiceManager.shouldStop();
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);	    
	}

	protected void onResume() {
		super.onResume();
		// Shows the title-bar spinner; the listener hides it again.
		setProgressBarIndeterminateVisibility(true);	
		// Read again on every resume so a default changed while this activity was in the
		// background takes effect.
		this.defaultLocation = ((HSGlobal) getApplication()).getDefaultLocation();
		if (this.defaultLocation == null) {
			// Without a default area there is no location key to request, so the screen closes.
			finish();
		} else {
			this.requestDaily(this.defaultLocation.getLocationKey());		
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Attaches a new listener to any DailyWeather request still pending after recreation, so
		// its result still fills the list.
		spiceManager.addListenerIfPending(DailyWeather.class, null, new AWDailyWeatherRequestListener());
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void requestDaily(int locationKey) {
		AWDailyWeatherRequest request = new AWDailyWeatherRequest(locationKey);	
		// Reads only from the cache: a forecast stored under this location's cache key within the
		// last 120 hours goes to the listener, and no network request is made here.
		spiceManager.getFromCache(DailyWeather.class, request.getCacheKey(), WEATHER_CACHE_EXPIRATION_FIVE_DAYS, new AWDailyWeatherRequestListener());
	}

	/** Called when location changes*/
	public void onLocationChange(LatLng location) {
		// Uses defaultLocation, which the caller sets first; the LatLng argument is not read.
		this.tvLocation.setText("Hunting Area: " + defaultLocation.getName());
		this.requestDaily(this.defaultLocation.getLocationKey());
	}

	/**
	 * Names come back in the same order as locationList, so a row position in the popup is also an
	 * index into locationList; null when the list was never loaded.
	 */
	private CharSequence[] populateLocationChoiceList() {
		if (locationList != null) {
			CharSequence[] cs = new CharSequence[locationList.size()];
			for(int i = 0; i < locationList.size(); i++) {
				cs[i] = locationList.get(i).getName();
			}
			return cs;
		}
		return null;
	}

	private void locationPopup() {		
		CharSequence[] items = populateLocationChoiceList();
		ArrayList<String> locations = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			locations.add(items[i].toString());
		}

		// A full-screen translucent dialog with no title bar holds the area list and its buttons.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.location_list);		

		final ListView lv = (ListView) dialog.findViewById(R.id.lv);
		final Button editLocation = (Button) dialog.findViewById(R.id.btnEditLocation);
		final Button editLocationLabel = (Button) dialog.findViewById(R.id.lblEditLocation);
		editLocationLabel.setText("Select Hunting Area");
		Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		HuntingAreaArrayAdapter locationListAdaptor = new HuntingAreaArrayAdapter(this, locations.toArray());
		lv.setAdapter(locationListAdaptor);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				dialog.dismiss();
				
				// get last sync
				long lastSync = pref.getLong(SYNC_LAST, 0);
				long locationAdded = locationList.get(pos).getTimeCreated();
				
				// An area created after the last sync has no forecast cached yet, so it is not
				// made the default; for example, created at 5,000 ms with lastSync 4,000 ms shows
				// the toast.
				if (locationAdded > lastSync) {
					Toast.makeText(AWDailyForecastClient.this, "No data for this area. Please refresh.", Toast.LENGTH_LONG).show();
				} else {
					((HSGlobal) getApplication()).setDefaultLocation(locationList.get(pos));

					//set new location
					LatLng temp = new LatLng(locationList.get(pos).getLatitude(), locationList.get(pos).getLongitude());
					// Both the app-wide default and the local field are set before
					// onLocationChange, which reads defaultLocation for the label and the location
					// key.
					defaultLocation = locationList.get(pos);
					onLocationChange(temp);
				}
			}
		});

		editLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Opens the location setup screen; when the user returns, onResume reads the
				// default area again and requests its forecast.
				Intent intent = new Intent(AWDailyForecastClient.this, SetLocationActivity.class);
		        startActivity(intent);	
			}
		});

		dialog.setCancelable(true);
		dialog.show();

	}

	private MenuItem menuItemPressed;

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.weather_menu, menu);
		// The item at index 3 gets the pressed five-day icon, marking this screen as the one
		// shown.
		menuItemPressed = menu.getItem(3);
		menuItemPressed.setIcon(R.drawable.ic_menu_5days_pressed);
		return super.onCreateOptionsMenu(menu);
	}	

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent parentActivityIntent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP returns to an existing home instance and removes the activities above it,
			// including this one.
			parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(parentActivityIntent);
			break;
		case R.id.menu_set_location:
			locationPopup();
			break;
		case R.id.menu_get_current_forecast:
			Intent intent = new Intent();
			// Both forecast menu entries use the same flags, so switching between the current,
			// hourly and daily views reuses an instance already in the task where one exists.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        intent.setClass(this, AWCurrentClient.class);
		    startActivity(intent);
			break;
		case R.id.menu_get_hourly_forecast_72hr:
			Intent intent72 = new Intent();
			intent72.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent72.setClass(this, AWHourlyForecastClient.class);	
	        startActivity(intent72);
			break;
		}
		// The superclass result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override 
	public void onBackPressed() {
		// Back leads to the home screen with the activities above it cleared, and then this
		// activity finishes.
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		super.onBackPressed();
		super.finish();	
	}

	@Override 
	public void onDestroy() {
		// Closes the database adapter opened in onCreate.
		locationDBAdapter.close();
		super.onDestroy();
	}

	/**
	 * Receives the cached DailyWeather for requestDaily and onRestoreInstanceState; RoboSpice
	 * delivers callbacks on the main thread, so views are updated directly.
	 */
	private final class AWDailyWeatherRequestListener implements RequestListener<DailyWeather> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			setProgressBarIndeterminateVisibility(false);
			Toast.makeText(AWDailyForecastClient.this, "No data for this area. Please refresh.", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onRequestSuccess(DailyWeather dw) {
			setProgressBarIndeterminateVisibility(false);
			// A null result leaves the current list and its adapter unchanged.
			if(dw != null) {
				// A new adapter replaces the old one on every result, with one row per entry in
				// DailyForecasts.
				dfAdapter = new DailyForecastDataArrayAdapter(AWDailyForecastClient.this, dw.DailyForecasts);

				dwHeaderText = dw.Headline.getFormattedEffectiveDate() + ": " + dw.Headline.Text;

				lv.setAdapter(dfAdapter);
			}
		}
	}	

	/**
	 * Builds one row per DailyForecastData, showing the date, minimum and maximum temperature, and
	 * a day and night icon, phrase and precipitation chance. The view fields are overwritten on
	 * each getView call and hold only the last row built.
	 */
	private class DailyForecastDataArrayAdapter extends ArrayAdapter<DailyForecastData> {
		private Context context;
		private DailyForecastData[] values;

		private TextView tvUpdateTime;
		private TextView tvTemperatureRange;

		private ImageView ivDayWeatherIcon;
		private TextView tvDayWeatherPhrase;
		private TextView tvDayPrecipProb;

		private ImageView ivNightWeatherIcon;
		private TextView tvNightWeatherPhrase;
		private TextView tvNightPrecipProb;

		public DailyForecastDataArrayAdapter(Context context, DailyForecastData[] values) {
			super(context, R.layout.daily_forecast_teaser, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh row from daily_forecast_teaser.
			View rowView = inflater.inflate(R.layout.daily_forecast_teaser, parent, false);

			ViewGroup.LayoutParams params = rowView.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (pxHeight/5));
			} else {
				// Row height is a fifth of pxHeight; with 1674 px that is (int) 334.8 = 334.
				params.height = (int) (pxHeight/5);
			}
			rowView.setLayoutParams(params);

			DailyForecastData df = values[position];
			String updateTime = TimeUtils.getCalendarDisplayDateTime(df.Date);
			String dwTempMin = df.Temperature.Minimum.getDisplayText();
			String dwTempMax = df.Temperature.Maximum.getDisplayText();

			int dayPrecipChance = df.Day.PrecipitationProbability;
			int dayWeatherIcon = df.Day.Icon;
			String dayWeatherPhrase = df.Day.ShortPhrase;

			int nightPrecipChance = df.Night.PrecipitationProbability;
			int nightWeatherIcon = df.Night.Icon;
			String nightWeatherPhrase = df.Night.ShortPhrase;

			tvUpdateTime = (TextView) rowView.findViewById(R.id.tvForecastTeaserUpdateTime);
			tvTemperatureRange = (TextView) rowView.findViewById(R.id.tvTemperatureRange);

			ivDayWeatherIcon = (ImageView) rowView.findViewById(R.id.ivDayWeatherIcon);
			tvDayWeatherPhrase = (TextView) rowView.findViewById(R.id.tvDayWeatherPhrase);
			tvDayPrecipProb = (TextView) rowView.findViewById(R.id.tvDayPrecipChance);

			ivNightWeatherIcon = (ImageView) rowView.findViewById(R.id.ivNightWeatherIcon);
			tvNightWeatherPhrase = (TextView) rowView.findViewById(R.id.tvNightWeatherPhrase);
			tvNightPrecipProb = (TextView) rowView.findViewById(R.id.tvNightPrecipChance);

			tvUpdateTime.setText(updateTime);
			// Minimum on the first line, maximum on the second.
			tvTemperatureRange.setText(dwTempMin + "\n" + dwTempMax);

			// A probability of 40 shows as "Precip Chance 40%".
			tvDayPrecipProb.setText(PRECIP_STRING + dayPrecipChance + "%");
			tvNightPrecipProb.setText(PRECIP_STRING + nightPrecipChance + "%");

			tvDayWeatherPhrase.setText(dayWeatherPhrase);
			tvNightWeatherPhrase.setText(nightWeatherPhrase);

			// Icon numbers start at 1, so icon 1 reads index 0; an entry of -1 means no image, and
			// the view keeps its layout default.
			int dayIconLookup = AW_WeatherIconLookup.IMAGE_LOOKUP[dayWeatherIcon-1];
			if(dayIconLookup != -1) {
				ivDayWeatherIcon.setImageResource(dayIconLookup);
			}

			int nightIconLookup = AW_WeatherIconLookup.IMAGE_LOOKUP[nightWeatherIcon-1];
			if(nightIconLookup != -1) {
				ivNightWeatherIcon.setImageResource(nightIconLookup);
			}

			return rowView;
		}
	}

	/**
	 * Shows the area names from locationPopup, one row each, with the height taken from the
	 * listview_height dimension.
	 */
	private class HuntingAreaArrayAdapter extends ArrayAdapter<Object> {
		private Context context;
		private Object[] values;

		private TextView tvLocation;

		public HuntingAreaArrayAdapter(Context context, Object[] values) {
			super(context, R.layout.row, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.row, parent, false);

			ViewGroup.LayoutParams params = rowView.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.listview_height));
			} else {
				params.height = (int) getResources().getDimension(R.dimen.listview_height);
			}
			rowView.setLayoutParams(params);
			this.tvLocation = (TextView) rowView.findViewById(R.id.tvLocation);

			// Values come from locations.toArray() in locationPopup, so each element is a String
			// and the cast holds.
			tvLocation.setText((String) this.values[position]);
			return rowView;
		}		
	}
	
	private ArrayList<LocationModel> locationList;
	private LocationDBAdapter locationDBAdapter;
	private SharedPreferences pref;
	/**
	 * Whole hours since the last sync, set in onCreate when a sync time is stored.
	 */
	private int OFFSET = 0;
	private static final long WEATHER_CACHE_EXPIRATION_FIVE_DAYS = 1000L * 60 * 60 * 120; // 120 Hours: 432000000 ms
	private static final String PRECIP_STRING = "Precip Chance ";
	/**
	 * The same preference key that onCreate reads as a literal.
	 */
	private static final String SYNC_LAST = "lastSync";
}
