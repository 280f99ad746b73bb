/*
 * Shows current weather for the app's default hunting area, filling text views, an hourly
 * temperature and precipitation graph, a daily temperature range and a drawn wind rose. Each
 * resume starts a chain of cache reads: current conditions, then the 24-hour forecast, then daily
 * forecasts, each listener starting the next request. Hours and days since the last sync, worked
 * out once in initUI, pick which forecast entries count as "now". If current conditions are
 * missing, the forecast entry for the current hour fills the same views. The wind rose is drawn
 * into a static bitmap that finish() recycles, along with closing the location database opened at
 * creation.
 */
package com.draronor.turkeyhunt.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.SetLocationActivity;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.draronor.turkeyhunt.tips.HelpDialogs;
import com.draronor.turkeyhunt.utils.ISO8601;
import com.draronor.turkeyhunt.utils.PrecipitationGraph;
import com.draronor.turkeyhunt.utils.TemperatureGraph;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.DailyWeather;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataCurrent;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataForecast24;
import com.draronor.turkeyhunt.weather.accuweather.request.AWCurrentWeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.AWDailyWeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.AWForecast24WeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.MySpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AWCurrentClient extends Activity {
	
	/**
	 * Started in onStart and stopped in onStop, so requests only run while the activity is
	 * started.
	 */
	private SpiceManager spiceManager = new SpiceManager(MySpiceService.class);
	private WeatherDataForecast24 weatherDataForecast24[];
	private WeatherDataCurrent weatherDataCurrent;
	/**
	 * Daily forecast result, kept so showDailyWeather can index it by DAY_OFFSET.
	 */
	private DailyWeather dw;
	private Date beginTime;
	/**
	 * True when the current-conditions lookup failed or returned null; the forecast listener then
	 * shows forecast data as current. The daily listener resets it, and it runs last in the chain.
	 */
	private boolean useForecast = false;
	private TextView tvCloudCover;
	private TextView tvWeatherPhrase;
	private TextView  tvPlaceName;
	private TextView  tvTemperature;
	private TextView  tvTemperatureFeelsLike;
	private TextView  tvTemperatureRange;
	private TextView  tvWind;
	private TextView  tvHumidity;
	private TextView  tvVisibility;
	private TextView  tvPrecipitation;
	private TextView  tvGust;
	private TextView  tvRain;
	private TextView  tvPressure;
	private TextView tvWeatherAlertPhrase;
	
	private ImageView ivWeatherIcon;
	private ImageView ivWindIcon;
	private MenuItem menuItemPressed;
	private TemperatureGraph temperatureGraph;
	private PrecipitationGraph precipitationGraph;
	/**
	 * Size in pixels of the wind-rose bitmap; mRadius is the outer radius around its centre.
	 */
	private int mWidth = 100;
	private int mHeight = 100;
	private int mRadius = 45;
	int colorNonHZ = Color.argb(80, 255, 0, 0);
	int colorCircle = Color.argb(255, 14, 224, 54);
	int colorHZ = Color.argb(100, 14, 224, 54);
    Paint paintNonHZ;
    Paint paintHZ;
    Paint paintText;
    Paint paintCircle;
	Canvas canvasHZ;

	/**
	 * Static, so it is shared by every instance of this activity; finish() recycles it and sets it
	 * to null, and drawWindIcon rebuilds it when null.
	 */
	private static Bitmap bitmapHZ;
	/**
	 * Number of hourly forecast entries received, set in the forecast listener.
	 */
	private static int FORECAST_MAX = 0;
	final RectF oval = new RectF();
	SharedPreferences prefs_mp;
	
	/**
	 * Whole hours since the last sync, used as the index of the forecast entry for the current
	 * hour.
	 */
	private int OFFSET = 0;
	/**
	 * Days from the sync day to today (0 to 4), used to index daily forecasts; it stays -1 when
	 * there was no sync, the sync time is ahead of now, or more than four days have passed.
	 */
	private int DAY_OFFSET = -1;
	/**
	 * The three arrays hold 72 hourly slots for the graphs, shifted so that slot 0 is the current
	 * hour.
	 */
	float[] temperature = new float[72];
	int[] precipitation = new int[72];
	String[] weatherTime = new String[72];
	private SharedPreferences pref;
	private LocationModel defaultLocation;
	private ArrayList<LocationModel> locationList;
	private LocationDBAdapter locationDBAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_weather_full);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		// Obtain the shared Tracker instance.
		 Tracker mTracker = ((HSGlobal) getApplication()).getTracker(HSGlobal.TrackerName.APP_TRACKER);
		 
		 // Send a screen view.
		 mTracker.send(new HitBuilders.AppViewBuilder().build());
		// initUI must run before anything that touches the views or OFFSET, and initWindIcon
		// before the first wind rose is drawn.
		initUI();
		initWindIcon();
		
		Dialog help = HelpDialogs.getWeather(this);
		if (help != null) {
			help.show();
		}
	}

	private void initUI() {
		locationDBAdapter = new LocationDBAdapter(this);
		
		// The opened adapter stays open for the activity's lifetime and is closed in onDestroy.
		locationDBAdapter = locationDBAdapter.open();	

		prefs_mp = getSharedPreferences("sync_file",
				MODE_MULTI_PROCESS);
		// A counter of how many times this screen was created, stored in the multi-process
		// "sync_file" preferences; commit() writes it synchronously.
		int count = prefs_mp.getInt("ScreenClick", 0);
		SharedPreferences.Editor edit = prefs_mp.edit();
		edit.putInt("ScreenClick", ++count);  
		edit.commit();
		locationList = locationDBAdapter.getAllLocations();
		defaultLocation = ((HSGlobal) getApplication()).getDefaultLocation();
		tvPlaceName = (TextView) findViewById(R.id.tvPlaceName);
		tvWeatherPhrase = (TextView) findViewById(R.id.tvWeatherPhrase);
		ivWindIcon = (ImageView) findViewById(R.id.ivWindIcon);
		ivWeatherIcon = (ImageView) findViewById(R.id.ivWeatherIcon);
		tvWeatherAlertPhrase = (TextView) findViewById(R.id.tvWeatherAlertPhrase);
		tvTemperature = (TextView) findViewById(R.id.tvTemperature);
		tvTemperatureFeelsLike = (TextView) findViewById(R.id.tvTemperatureFeelsLike);
		tvTemperatureRange = (TextView) findViewById(R.id.tvTemperatureRange);
		tvHumidity = (TextView) findViewById(R.id.tvHumidity);
		tvVisibility = (TextView) findViewById(R.id.tvVisibility);	
		tvWind = (TextView) findViewById(R.id.tvWind);
		tvPrecipitation = (TextView) findViewById(R.id.tvPrecipitation);
		tvCloudCover = (TextView) findViewById(R.id.tvCloudCover);
		tvPressure = (TextView) findViewById(R.id.tvPressure);
		tvRain = (TextView) findViewById(R.id.tvRain);
		tvGust = (TextView) findViewById(R.id.tvGust);
		temperatureGraph = (TemperatureGraph) findViewById(R.id.temperatureGraph);
		precipitationGraph = (PrecipitationGraph) findViewById(R.id.precipitationGraph);
		
		// Returning false lets touch events go on to the graph's own handling.
		temperatureGraph.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        return false;
		    }
		});

		LinearLayout temperatureLayout = (LinearLayout)findViewById(R.id.temperatureLayout);
		// Returning true consumes every touch that reaches the surrounding layout.
		temperatureLayout.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        return true;
		    }
		});
		
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		long millis = pref.getLong("lastSync", 0);
		// A value of 0 means no sync was recorded, so OFFSET stays 0 and DAY_OFFSET stays -1.
		if (millis > 1) {

			Calendar cal = Calendar.getInstance();
			Calendar now = (Calendar) cal.clone();
			Date date = new Date(millis);
			cal.setTime(date);

			long hours;
			// Integer division truncates: a sync 5 h 30 min ago gives 19,800,000 / 3,600,000 = 5.
			hours = (now.getTimeInMillis() - cal.getTimeInMillis())
					/ (1000 * 60 * 60);

			OFFSET = (int) hours;
			int today = now.get(Calendar.DAY_OF_WEEK);
			if (OFFSET > -1) {
				// Steps the sync time forward one day at a time until its weekday matches today;
				// for example, a Monday sync seen on a Wednesday matches after two steps, so
				// DAY_OFFSET = 2.
				if (today == cal.get(Calendar.DAY_OF_WEEK)) {
					DAY_OFFSET = 0;
				} else {
					cal.add(Calendar.HOUR, 24);
					if (today == cal.get(Calendar.DAY_OF_WEEK)) {
						DAY_OFFSET = 1;
					} else {
						cal.add(Calendar.HOUR, 24);
						if (today == cal.get(Calendar.DAY_OF_WEEK)) {
							DAY_OFFSET = 2;
						} else {
							cal.add(Calendar.HOUR, 24);
							if (today == cal.get(Calendar.DAY_OF_WEEK)) {
								DAY_OFFSET = 3;
							} else {
								cal.add(Calendar.HOUR, 24);
								if (today == cal.get(Calendar.DAY_OF_WEEK)) {
									DAY_OFFSET = 4;
								}
							}
						}
					}
				}
			}
		}

	}
	
	private void initWindIcon() {
		// ARGB_4444 keeps transparency for the areas drawn around the circle.
		bitmapHZ = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);

		if (bitmapHZ.isRecycled()) {
			bitmapHZ = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
		}

		canvasHZ = new Canvas(bitmapHZ);

		paintNonHZ = new Paint();
		paintNonHZ.setColor(colorNonHZ);
		paintNonHZ.setAntiAlias(true);
		paintNonHZ.setStyle(Paint.Style.FILL);

		paintHZ = new Paint();
		paintHZ.setColor(colorHZ);
		paintHZ.setAntiAlias(true);
		paintHZ.setStyle(Paint.Style.FILL);

		paintText = new Paint();
		paintText.setColor(Color.WHITE);
		paintText.setAntiAlias(true);

		paintCircle = new Paint();
		paintCircle.setColor(colorCircle);
		paintCircle.setAntiAlias(true);
		paintCircle.setStyle(Paint.Style.STROKE);
		paintCircle.setStrokeWidth(3);

		
		// The pie sectors sit inside the outline circle, inset by the text size on every side,
		// which leaves a margin for the N, E, S and W letters.
		oval.set(mWidth / 2 - mRadius + paintText.getTextSize(), mHeight / 2
				- mRadius + paintText.getTextSize(), mWidth / 2 + mRadius
				- paintText.getTextSize(), mHeight / 2 + mRadius
				- paintText.getTextSize());

	}
	
	@Override
	protected void onStart() {
		// The SpiceManager is started before any request; onResume, which sends the first request,
		// runs after onStart.
		spiceManager.start(this);
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		spiceManager.shouldStop();
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Turned off by the success callbacks of the current and daily requests.
		setProgressBarIndeterminateVisibility(true);
		defaultLocation = ((HSGlobal) getApplication()).getDefaultLocation();
		// With no default area there is nothing to show, so the screen closes.
		if(defaultLocation == null) {
			finish();
		} else {
			tvPlaceName = (TextView) findViewById(R.id.tvPlaceName);
			requestCurrent(defaultLocation.getLocationKey());
		}
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reattaches listeners to requests of these result types that are still running, so
		// results that arrive after the activity is recreated reach this instance.
		spiceManager.addListenerIfPending(DailyWeather.class,
				null, new AWDailyWeatherRequestListener());
		spiceManager.addListenerIfPending(
				WeatherDataCurrent[].class, null,
				new AccuweatherRequestCurrentListener());
		spiceManager.addListenerIfPending(
				WeatherDataForecast24[].class, null,
				new AccuweatherRequestForecast24Listener());
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Asks the SpiceManager for cached current conditions for this location key, accepted if no
	 * older than one hour; its listener then starts the forecast request.
	 */
	private void requestCurrent(int locationKey) {
		AWCurrentWeatherRequest request = new AWCurrentWeatherRequest(
				locationKey);
		spiceManager.getFromCache(WeatherDataCurrent[].class,
				request.getCacheKey(), DurationInMillis.ONE_HOUR,
				new AccuweatherRequestCurrentListener());
	}

	/**
	 * Daily forecasts are accepted from the cache for up to five days, which matches DAY_OFFSET
	 * reaching at most 4.
	 */
	private void requestDaily(int locationKey) {
		AWDailyWeatherRequest request = new AWDailyWeatherRequest(locationKey);
		spiceManager.getFromCache(DailyWeather.class, request.getCacheKey(),
				DurationInMillis.ONE_DAY * 5,
				new AWDailyWeatherRequestListener());
	}
	
	/**
	 * Hourly forecasts are accepted from the cache for up to three days, the same 72-hour span as
	 * the graph arrays.
	 */
	public void requestForecast(int locationKey) {
		AWForecast24WeatherRequest request = new AWForecast24WeatherRequest(
				locationKey);
		spiceManager.getFromCache(WeatherDataForecast24[].class,
				request.getCacheKey(), DurationInMillis.ONE_DAY * 3,
				new AccuweatherRequestForecast24Listener());
	}
	
	private void showDailyWeather() {
		if(dw!=null) {
			// The range check stops an index past the received days and the -1 "no day" value;
			// when it fails, the views keep their previous text.
			if(dw.DailyForecasts.length > DAY_OFFSET && DAY_OFFSET > -1) {
				String dwDate = "";
				// A missing headline only leaves its part empty and does not stop the temperature
				// range from being shown.
				try {
					dwDate = dw.Headline.getFormattedEffectiveDate()+": ";
				}catch (Exception e2) {
				}
				
				String dwHeaderText = "";
				try {
					dwHeaderText = dw.Headline.Text;
				}catch (Exception e2) {
				}
				
				String dwTempMin = dw.DailyForecasts[DAY_OFFSET].Temperature.Minimum.getDisplayText();
				String dwTempMax = dw.DailyForecasts[DAY_OFFSET].Temperature.Maximum.getDisplayText();

				tvTemperatureRange.setText(dwTempMin + " | " + dwTempMax);
				tvWeatherAlertPhrase.setText(dwDate + dwHeaderText);
			}
		} else { //no data from dw for daily
			tvTemperatureRange.setText("");
			tvWeatherAlertPhrase.setText("");
		}
	}
	
	private void showCurrentWeather() {
		// The place name is set even when no current data arrived.
		String placeName = defaultLocation.getName();
		tvPlaceName.setText("Hunting Area: "+placeName);
		if (weatherDataCurrent != null) {
			String temperatureText = weatherDataCurrent.getTemperature().getImperial().getDisplayText();
			String temperatureFeelsLike = weatherDataCurrent.getRealFeelTemperature().getImperial().getDisplayText();
			String weatherPhrase = weatherDataCurrent.getWeatherText();
			String precipitation1hour = weatherDataCurrent.getPrecip1hr().getImperial().getDisplayText();
			String humidity = weatherDataCurrent.getRelativeHumidity()+"%";
			String wind = weatherDataCurrent.getWind().getSpeed().ImperialToString() + " " + weatherDataCurrent.getWind().getDirection().getEnglish();
			String pressure = weatherDataCurrent.getPressure().getImperial().getDisplayText();
			String cloudCover = weatherDataCurrent.getCloudCover() + " %";
			String visibility = weatherDataCurrent.getVisibility().ImperialToString();;
			String gust = weatherDataCurrent.getWindGust().getSpeed().getImperial().getDisplayText();
			
			tvRain.setText(precipitation1hour);
			tvGust.setText(gust);
			tvTemperature.setText(temperatureText);
			tvTemperatureFeelsLike.setText("Feels like: "+temperatureFeelsLike);
			tvPressure.setText(pressure);
			tvWeatherPhrase.setText(weatherPhrase);
			tvHumidity.setText(humidity);
			tvWind.setText(wind);
			tvCloudCover.setText(cloudCover);
			tvVisibility.setText(visibility);
			
			int image = weatherDataCurrent.getWeatherIcon();
			// Icon numbers start at 1, hence the -1 shift; a table entry of -1 means no image, and
			// the previous icon stays.
			int imgResource = AW_WeatherIconLookup.IMAGE_LOOKUP[image - 1];
			if(imgResource != -1) {
				ivWeatherIcon.setImageResource(imgResource);
			}
			
		
			// For example, wind reported from 270 degrees gives (270 + 450) % 360 = 0, which in
			// canvas arc angles is 3 o'clock, pointing east.
			int windDirection = weatherDataCurrent.getWind().getDirection().getDegrees();
			windDirection = (windDirection + 270 + 180) % 360; //the reported degrees are where the wind comes from; turn by 180 to where it goes and by 270 to the drawing's start angle
		
			drawWindIcon(windDirection);
		}
	}
	
	/**
	 * Shows forecast hour i in the current-conditions views; fields the forecast lacks are shown
	 * as "NA".
	 */
	private void showOfflineCurrentData(int i) {
		String placeName = defaultLocation.getName();
		tvPlaceName.setText("Hunting Area: "+placeName);
		if (weatherDataForecast24 != null) {
			String temperatureText = weatherDataForecast24[i].getTemperature().getDisplayText();
			String temperatureFeelsLike = "NA";
			String weatherPhrase = weatherDataForecast24[i].getIconPhrase();
			String precipitation1hour = "NA";
			String humidity = weatherDataForecast24[i].getRelativeHumidity()+"%";
			String wind = weatherDataForecast24[i].getWind().getSpeed().getDisplayText() + " " + weatherDataForecast24[i].getWind().getDirection().getEnglish();
			String pressure = "NA";
			String precip = weatherDataForecast24[i].getPrecipitationProbability() + "%";
			String cloudCover = weatherDataForecast24[i].getCloudCover() + " %";
			String visibility = weatherDataForecast24[i].getVisibility().ImperialToString();;
			String gust = "NA";
			
			tvRain.setText(precipitation1hour);
			tvGust.setText(gust);
			tvTemperature.setText(temperatureText);
			tvTemperatureFeelsLike.setText("Feels like: "+temperatureFeelsLike);
			tvPressure.setText(pressure);
			tvWeatherPhrase.setText(weatherPhrase);
			tvHumidity.setText(humidity);
			tvWind.setText(wind);
			tvCloudCover.setText(cloudCover);
			tvPrecipitation.setText(precip);
			tvVisibility.setText(visibility);
			
			int image = weatherDataForecast24[i].getWeatherIcon();
			int imgResource = AW_WeatherIconLookup.IMAGE_LOOKUP[image - 1];
			if(imgResource != -1) {
				ivWeatherIcon.setImageResource(imgResource);
			}
			
		
			// The same angle conversion as for current conditions, so both sources draw the same
			// way.
			int windDirection = weatherDataForecast24[i].getWind().getDirection().getDegrees();
			windDirection = (windDirection + 270 + 180) % 360; //the reported degrees are where the wind comes from; turn by 180 to where it goes and by 270 to the drawing's start angle
		
			drawWindIcon(windDirection);
		}
	}

	/**
	 * Redraws the whole rose into the shared bitmap: a red 30-degree sector centred on
	 * windDirection and a green 330-degree sector for the rest.
	 */
	private void drawWindIcon(int windDirection) {
		if(bitmapHZ == null)
			initWindIcon();
		// The bitmap is reused between calls, so the previous rose must be cleared first.
		bitmapHZ.eraseColor(Color.TRANSPARENT);
		
		// Wraps negative starts, e.g. direction 5 gives -10, which becomes 350, so red covers 350
		// to 20 and green starts at (350 + 30) % 360 = 20.
		int red_start = windDirection - 15;
		if(red_start < 0)
			red_start += 360;
		/*
		 * 0 degrees of an arc corresponds to "3 o'clock" and the positive
		 * direction is clockwise
		 */
		/*
		 * draw the outline and the red arc around the wind direction
		 */
		canvasHZ.drawCircle(mWidth / 2, mHeight / 2, mRadius - paintText.getTextSize(), paintCircle);
		canvasHZ.drawArc(oval, red_start, 30, true, paintNonHZ);
		
		/*
		 * draw the green part of the Circle
		 */
		canvasHZ.drawArc(oval, (red_start + 30) % 360, 330, true, paintHZ);
		//draw N S E and W letters
		canvasHZ.drawText("N", mWidth/2 - paintText.getTextSize()/3, paintText.getTextSize(), paintText);
		canvasHZ.drawText("E", mWidth - paintText.getTextSize(), mHeight/2, paintText);
		canvasHZ.drawText("S", mWidth/2 - paintText.getTextSize()/3, mHeight - paintText.getTextSize()/2, paintText);
		canvasHZ.drawText("W", paintText.getTextSize()/3, mHeight/2, paintText);
		ivWindIcon.setImageBitmap(bitmapHZ);
	}
	
	/**
	 * The coordinates are not used; the request uses the key of defaultLocation, which callers set
	 * beforehand.
	 */
	public void onLocationChange(LatLng location) {
		requestCurrent(defaultLocation.getLocationKey());
	}
	

	/**
	 * Keeps the order of locationList, so a list position in the popup indexes the same
	 * LocationModel; returns null when no locations were loaded.
	 */
	private CharSequence[] populateLocationChoiceList() {

		if (locationList != null) {
			CharSequence[] tempArr = new CharSequence[locationList.size()];

			for (int i = 0; i < locationList.size(); i++) {
				tempArr[i] = locationList.get(i).getName();
			}
			return tempArr;
		}
		return null;
	}

	/**
	 * Builds a dialog listing saved hunting areas; picking one makes it the default and reloads
	 * the weather, and the edit button opens SetLocationActivity.
	 */
	private void locationPopup() {
		CharSequence[] arr = populateLocationChoiceList();

		final ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < arr.length; i++) {
			items.add(arr[i].toString());
		}

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.location_list);
		
		final ListView lv = (ListView) dialog.findViewById(R.id.lv);
		final Button editLocation = (Button) dialog.findViewById(R.id.btnEditLocation);
		final Button title = (Button) dialog.findViewById(R.id.lblEditLocation);
		title.setText("Select Hunting Area");
		Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		final HuntingAreaArrayAdapter adapter = new HuntingAreaArrayAdapter(this, items.toArray());
		lv.setAdapter(adapter);
		 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		 		@Override
		 		public void onItemClick(AdapterView<?> parent, View view,
		 			int position, long id) {
		 			dialog.dismiss();
		 			
		 			long lastSync = pref.getLong("lastSync", 0);
					long locationAdded =  locationList.get(position).getTimeCreated();
					// An area created after the last sync has no stored weather, so it is rejected
					// with a toast and the current area stays; when no sync was recorded, lastSync
					// is 0 and any area with a later creation time is rejected.
					if (locationAdded > lastSync) {
						Toast.makeText(AWCurrentClient.this, "No data for this area. Please refresh.", Toast.LENGTH_LONG).show();;
					} else {
						((HSGlobal) getApplication()).setDefaultLocation(locationList.get(position));
						LatLng temp = new LatLng(locationList.get(position).getLatitude(), locationList.get(position).getLongitude() );
						defaultLocation = locationList.get(position);
			 			onLocationChange(temp);
					}
		 		}
		 	});
		
		editLocation.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				Intent intent = new Intent(AWCurrentClient.this, SetLocationActivity.class);
				startActivity(intent);			
			}
		});
 
		dialog.setCancelable(true);
		dialog.show();
	}
	
	private final class AWDailyWeatherRequestListener implements
			RequestListener<DailyWeather> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			tvTemperatureRange.setText("");
			tvWeatherAlertPhrase.setText("");
			
			useForecast = false ;

		}

		@Override
		public void onRequestSuccess(DailyWeather result) {
			setProgressBarIndeterminateVisibility(false);
			dw = result;
			showDailyWeather();
			useForecast = false ;
		}
	}
	
	private final class AccuweatherRequestCurrentListener implements
	RequestListener<WeatherDataCurrent[]> {

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		// Without current conditions, the forecast listener will fill the current views from the
		// forecast hour at OFFSET.
		useForecast = true;
		requestForecast(defaultLocation.getLocationKey());
	}

	@Override
	public void onRequestSuccess(WeatherDataCurrent[] result) {
		setProgressBarIndeterminateVisibility(false);
		
		if(result != null) {
			// Only the first element of the returned array is used.
			weatherDataCurrent = result[0];
			useForecast = false;
			showCurrentWeather();
		} else {
			useForecast = true;
		}

		// The forecast is requested after success too, since it feeds the graphs and
		// precipitation.
		requestForecast(defaultLocation.getLocationKey());
	}
}

	private final class AccuweatherRequestForecast24Listener implements
			RequestListener<WeatherDataForecast24[]> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The daily request is chained whether or not the forecast arrives.
			requestDaily(defaultLocation.getLocationKey());
		}

		@Override
		public void onRequestSuccess(WeatherDataForecast24[] result) {
			requestDaily(defaultLocation.getLocationKey());

			if(result!=null) {
				weatherDataForecast24 = result;
	
				FORECAST_MAX = weatherDataForecast24.length;
				
				// More than 72 hours since the sync leaves the graphs and views unchanged.
				if(FORECAST_MAX > 0 && OFFSET < 72) {
					try {
						beginTime = ISO8601.toCalendar(weatherDataForecast24[OFFSET].getDateTime()).getTime();
					} catch (ParseException e) {
					}
					
					// Copies forecast entry i into slot i - OFFSET, so slot 0 is the current hour;
					// for example, OFFSET 5 with 72 entries fills slots 0 to 66 from entries 5 to
					// 71.
					for (int i = OFFSET; i < FORECAST_MAX; i++) {
						WeatherDataForecast24 tempWeatherData = weatherDataForecast24[i];
						temperature[i-OFFSET] = (float) tempWeatherData.getTemperature().getValue();
						precipitation[i-OFFSET] = tempWeatherData.getPrecipitationProbability(); 
						int hour;
						try {
							hour = ISO8601.toCalendar(tempWeatherData.getDateTime())
									.get(Calendar.HOUR);
							// Calendar.HOUR runs 0 to 11, so 0 is shown as "12"; hours 1 and 2 get
							// an AM/PM suffix and the other hours are shown as bare numbers.
							if (hour == 0) {
								weatherTime[i-OFFSET] = "12";
							} else if (hour == 1) {
								weatherTime[i-OFFSET] = "1" + ISO8601.getAM_PM(tempWeatherData.getDateTime());
							} else if (hour == 2) {
								weatherTime[i-OFFSET] = "2" + ISO8601.getAM_PM(tempWeatherData.getDateTime());
							} else {
								weatherTime[i-OFFSET] = "" + hour;
							}
						} catch (ParseException e) {
							e.printStackTrace();
							// An unreadable time gives a blank label rather than stopping the
							// loop.
							weatherTime[i-OFFSET] = " ";
						}
					}
					// Clears the slots after the copied data; with FORECAST_MAX 72 and OFFSET 5
					// that is slots 67 to 71.
					for (int i = FORECAST_MAX-OFFSET; i < 72; i++) {
						temperature[i] = 0;
						precipitation[i] = 0;
						weatherTime[i] = " ";
					}
					
					tvPrecipitation.setText(precipitation[0] + "%");
					
					temperatureGraph.setValues(temperature);
					temperatureGraph.setXlabel(weatherTime);
					
					precipitationGraph.setValues(precipitation);
					precipitationGraph.setXlabel(weatherTime);
	
					temperatureGraph.update(0, 0, OFFSET);
					precipitationGraph.update(0, 0, OFFSET);
					
					// Runs before requestDaily's listener resets useForecast, because the daily
					// request was only just sent.
					if(useForecast) {
						showOfflineCurrentData(OFFSET);
					}
				}
				
			}
		}
	}
	
	void showMsg(String msg) {
		Toast.makeText(AWCurrentClient.this, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.weather_menu, menu);

		// The second menu item gets its pressed icon.
		menuItemPressed = menu.getItem(1);
		menuItemPressed.setIcon(R.drawable.ic_menu_now_pressed);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Goes back to HomeActivity, reusing an existing instance, and closes this screen.
		case android.R.id.home:
			Intent parentActivityIntent = new Intent(this, HomeActivity.class);
			parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
			        Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(parentActivityIntent);
			finish();
			break;
		case R.id.menu_set_location:
			locationPopup();
			break;
	
		// The forecast screens replace this one: it finishes after starting them.
		case R.id.menu_get_hourly_forecast_72hr:
			Intent intent72 = new Intent();
			intent72.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent72.setClass(this, AWHourlyForecastClient.class);
			startActivity(intent72);
			finish();
			break;
		case R.id.menu_get_daily_forecast_5_day:
			Intent intent5 = new Intent();
			intent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent5.setClass(this, AWDailyForecastClient.class);
			startActivity(intent5);
			finish();
			break;
		
		}	

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
			Intent intent = new Intent(this, HomeActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //if the activity is in the stack, clear the ones above it
	        startActivity(intent); 
	      
		// super.onBackPressed() and the explicit finish() both end this activity after
		// HomeActivity is started.
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void finish() {
		// Recycling frees the bitmap's pixels; the static field and the canvas are set to null so
		// a later drawWindIcon builds a new bitmap instead of drawing on a recycled one.
		if ((bitmapHZ != null) && (bitmapHZ.isRecycled() == false)) {
			bitmapHZ.recycle();
			bitmapHZ = null;
			canvasHZ = null;
			System.gc();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Closes the adapter opened in initUI, also when the screen is destroyed without finish().
		locationDBAdapter.close();
		super.onDestroy();
	}
	
	/**
	 * Shows the hunting-area names in the location dialog, with each row's height set from a
	 * dimension resource.
	 */
	private class HuntingAreaArrayAdapter extends ArrayAdapter<Object> {
		private final Context context;
		private final Object[] values;
		private TextView tvLocation;

		public HuntingAreaArrayAdapter(Context context, Object[] objects) {
			super(context, R.layout.row, objects);
			this.context = context;
			this.values = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.row, parent, false);
			
			//set height of row dynamically depending on device
			 ViewGroup.LayoutParams params = rowView.getLayoutParams();
   
		        // A freshly inflated row may have no layout params yet, so they are created here;
		        // otherwise only the height is changed.
		        if (params == null)
		        {
		            params = new ViewGroup.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.listview_height));
		        }
		        else
		        {
		            params.height = (int)getResources().getDimension(R.dimen.listview_height);
		        }
		        rowView.setLayoutParams(params);
			
			tvLocation = (TextView) rowView.findViewById(R.id.tvLocation);
			// The values are the String names that locationPopup built from the location list.
			tvLocation.setText((String)values[position]);

			return rowView;
		}
	}
}
