/*
 * Drives the app's home screen: it merges sync and online state kept in two preference stores,
 * schedules a repeating background weather service, and routes the menu buttons to other screens
 * once a default hunting area exists. A manual sync runs a chain of weather requests through a
 * SpiceManager, one location at a time. The location lookup clears cached weather, then current,
 * daily and 24-hour forecast requests run in turn for each entry of locationList, indexed by
 * locationDataCount, before the sync time is stored. Interstitial ads are shown in three tiers
 * from counters in the multi-process preferences, and atomicAdFlag suppresses them once the screen
 * is being left.
 */
package com.draronor.turkeyhunt;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draronor.turkeyhunt.calls.TurkeyCallsActivity;
import com.draronor.turkeyhunt.location.SetLocationActivity;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.draronor.turkeyhunt.maps.MapActivity;
import com.draronor.turkeyhunt.score.BirdScoreActivity;
import com.draronor.turkeyhunt.settings.AppSettings;
import com.draronor.turkeyhunt.species.SpeciesActivity;
import com.draronor.turkeyhunt.tips.HelpDialogs;
import com.draronor.turkeyhunt.weather.AWCurrentFragment;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.DailyWeather;
import com.draronor.turkeyhunt.weather.accuweather.model.LocationData;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataCurrent;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataForecast24;
import com.draronor.turkeyhunt.weather.accuweather.request.AWCurrentWeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.AWDailyWeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.AWDataService;
import com.draronor.turkeyhunt.weather.accuweather.request.AWForecast24WeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.AWLocationRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.MySpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomeActivity extends FragmentActivity {
    private static String TAG = "DRARONOR";
    
    /**
     * Thresholds for the interstitial tiers in displayInterstitial: an ad is due when the stored
     * view count reaches the tier's VIEWS value or its TIME in milliseconds has passed since the
     * last ad, e.g. 60 * 1000 = 60 s for the first tier, 90 s for the second and 120 s for later
     * ones.
     */
    public static int GTM_FIRST_AD_VIEWS = 3;
    public static int GTM_FIRST_AD_TIME = 60 * 1000;
    public static int GTM_SECOND_AD_VIEWS = 4;
    public static int GTM_SECOND_AD_TIME = 90 * 1000;
    public static int GTM_OTHER_AD_VIEWS = 5;
    public static int GTM_OTHER_AD_TIME = 120 * 1000;
    
    
	PublisherInterstitialAd mPublisherInterstitialAd;
	PublisherAdView adView;
	private LocationDBAdapter locationDataBaseAdapter;
	private SharedPreferences prefs;
	/**
	 * Store named sync_file opened in MODE_MULTI_PROCESS; it holds lastSync, isonline and all
	 * interstitial counters and tier flags.
	 */
	private SharedPreferences prefs_multiprocess;
	private Button btnMap, btnScore, btnAddIcon, btnHints;
	private TextView tvLastSync;
	private TextView tvLocation;
	private ImageButton offlineBtn;
	private LocationModel defaultLocation;
	private ArrayList<LocationModel> locationList;

	/**
	 * Started in onStart and told to stop in onStop, so requests and their listeners run only
	 * while the activity is started.
	 */
	private SpiceManager spiceManager = new SpiceManager(MySpiceService.class);

	private ProgressDialog mProgressDialog;

	/**
	 * True when either preference store has isonline set to false; the offline button flips it and
	 * writes the new value to both stores.
	 */
	private boolean isOffline = false;
	/**
	 * Whole hours since the last sync, computed in initService only when a sync time is stored; it
	 * stays -1 otherwise and becomes 0 when a sync chain completes.
	 */
	private int OFFSET = -1;
	/**
	 * Index into locationList of the location whose weather requests are in flight; the forecast
	 * listener advances it and onStart resets it to 0.
	 */
	private int locationDataCount = 0;
	private AWCurrentFragment weatherFragment;
	
	/**
	 * Set true whenever the user leaves the screen (another activity, quit, onStop) and false in
	 * onStart; displayInterstitial checks it so no ad is shown while the screen is going away.
	 */
	private AtomicBoolean atomicAdFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setIcon(R.drawable.ic_turkey_launcher);
		atomicAdFlag = new AtomicBoolean(false);
		
		// Get tracker.
		Tracker t = ((HSGlobal) getApplication()).getTracker(HSGlobal.TrackerName.APP_TRACKER);
		// Send Hit.

		t.send(new HitBuilders.AppViewBuilder().build());
		
		
		// init must come first: it loads both preference stores and the default location, which
		// initService reads; reversing the order would leave prefs null.
		init();
		initService();

		adView = (PublisherAdView) this.findViewById(R.id.bannerAd);
		adView.setAdSizes(AdSize.SMART_BANNER, new AdSize(320, 50));
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);
		mPublisherInterstitialAd = new PublisherInterstitialAd(this);
		mPublisherInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		// A first interstitial is loaded up front so isLoaded can already be true when
		// displayInterstitial runs in onStart.
		requestNewInterstitial();
		
		// Each closed ad triggers a fresh load, so the next tier has an ad ready to show.
		mPublisherInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed()
			{
				requestNewInterstitial();
			} 
			
			
		
		});
		
		// getHome may return null, in which case no help dialog appears.
		Dialog help = HelpDialogs.getHome(this);
		if(help != null)
		{
			help.show();
		}
		
	}
	
	private void requestNewInterstitial() {
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		mPublisherInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Registers the repeating alarm that starts AWDataService, first aligning the start time to
	 * the install minute, and derives OFFSET from the stored sync time.
	 */
	private void initService() {
		Calendar firstInstallCal = Calendar.getInstance();
		boolean isOffline = false;
		if (prefs.getBoolean("isonline", true)) {
			isOffline = false;
		} else {
			isOffline = true;
		}

		Intent intent;
		PendingIntent pintent;
		String serviceString = Context.ALARM_SERVICE;
		AlarmManager alarm;

		long firstInstallTime = prefs.getLong("firstInstallTime", 0);

		long millis = prefs.getLong("lastSync", 0);
		long millis_mp = prefs_multiprocess.getLong("lastSync", 0);
		// Takes the later of the two stored sync times and writes it to both stores, e.g. 1000 in
		// the default store and 5000 in sync_file leaves both at 5000.
		millis = millis > millis_mp ? millis : millis_mp;

		SharedPreferences.Editor editor = prefs.edit();
		SharedPreferences.Editor editor_mp = prefs_multiprocess.edit();
		editor.putLong("lastSync", millis);
		editor_mp.putLong("lastSync", millis);

		editor.commit();
		editor_mp.commit();

		firstInstallCal.setTimeInMillis(firstInstallTime);

		Calendar lastSyncCal = Calendar.getInstance();

		Calendar now = (Calendar) lastSyncCal.clone();

		// A stored 0 means no sync yet, so OFFSET stays -1; otherwise the difference is truncated
		// to whole hours, e.g. a sync 5.5 hours ago gives 5.
		if (millis > 1) {
			lastSyncCal.setTimeInMillis(millis);

			long hours = (now.getTimeInMillis() - lastSyncCal.getTimeInMillis())
					/ (60 * 60 * 1000);
			OFFSET = (int) hours;
		}

		// Schedule the first sync at the install minute of the current or next hour
		if (now.get(Calendar.MINUTE) < firstInstallCal.get(Calendar.MINUTE)) {
			// Example with install minute 20: at 10:05 the start becomes 10:20; at 10:45, or
			// exactly 10:20, the hour is advanced and the start becomes 11:20. Seconds and
			// milliseconds of the current time are kept.
			now.set(Calendar.MINUTE, firstInstallCal.get(Calendar.MINUTE));
		} else {
			now.add(Calendar.HOUR, 1);
			now.set(Calendar.MINUTE, firstInstallCal.get(Calendar.MINUTE));
		}

		intent = new Intent(this, AWDataService.class);
		pintent = PendingIntent.getService(this, 0, intent, 0);
		alarm = (AlarmManager) getSystemService(serviceString);

		// The alarm is only registered when a default location exists, the stored mode is online
		// and the service is not already running; it fires with RTC_WAKEUP every 1000 * 60 * 30 =
		// 1,800,000 ms, i.e. every 30 minutes.
		if (defaultLocation != null && !isOffline) {
			if (!isMyServiceRunning()) {
				alarm.setRepeating(AlarmManager.RTC_WAKEUP,
						now.getTimeInMillis(), (1000 * 60 * 30), pintent);
			}
		}

	}

	/**
	 * Scans all running services for one whose class name equals AWDataService's, returning true
	 * on the first match.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (AWDataService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Shows at most one interstitial per call, choosing the tier from the FirstAd and SecondAd
	 * flags in the multi-process store: the first tier until FirstAd is set, then the second until
	 * SecondAd is set, then the third. ScreenClick and ScreenTime are reset after every show.
	 */
	public void displayInterstitial()
	{
		if(!atomicAdFlag.get())
		{
			int count = prefs_multiprocess.getInt("ScreenClick", 0);
			
			boolean firstAd = prefs_multiprocess.getBoolean("FirstAd", false);
			boolean secondAd = prefs_multiprocess.getBoolean("SecondAd", false);
			boolean otherAd = prefs_multiprocess.getBoolean("OtherAd", false);
			
			long screen_time = prefs_multiprocess.getLong("ScreenTime", 0);
			// When ScreenTime is still 0, as on first run or after quitting, the elapsed time is
			// the whole current epoch time, so the time condition is met at once.
			long time_elapsed = System.currentTimeMillis() - screen_time;
		
			if(!firstAd)
			{
				if(count >= GTM_FIRST_AD_VIEWS || time_elapsed >= GTM_FIRST_AD_TIME)
				{
					try{
						// The flag is checked again right before showing, and when no ad has
						// finished loading nothing is shown and the stored counters are left
						// untouched.
						if(!atomicAdFlag.get() && mPublisherInterstitialAd.isLoaded())
						{
							mPublisherInterstitialAd.show();
							SharedPreferences.Editor editor;
							editor = prefs_multiprocess.edit();
							editor.putBoolean("FirstAd", true);
							editor.putLong("ScreenTime", System.currentTimeMillis());
							editor.putInt("ScreenClick", 0);
							editor.commit();
						}
					}catch(Exception e)
					{
					
					}
					
				}
			}
			else if(!secondAd)
			{
				if(count >= GTM_SECOND_AD_VIEWS || time_elapsed >= GTM_SECOND_AD_TIME)
				{
					try{
						if(!atomicAdFlag.get() && mPublisherInterstitialAd.isLoaded())
						{
							mPublisherInterstitialAd.show();
							SharedPreferences.Editor editor;
							editor = prefs_multiprocess.edit();
							editor.putBoolean("SecondAd", true);
							editor.putLong("ScreenTime", System.currentTimeMillis());
							editor.putInt("ScreenClick", 0);
							editor.commit();
						}
					}catch(Exception e)
					{
					
					}
				}
			}
			else if(!otherAd)
			{
				if(count >= GTM_OTHER_AD_VIEWS || time_elapsed >= GTM_OTHER_AD_TIME)
				{
					try{
						if(!atomicAdFlag.get() && mPublisherInterstitialAd.isLoaded())
						{
							// The third tier writes only ScreenTime and ScreenClick and never sets
							// OtherAd, so it keeps repeating at the 5-view or 120-second threshold
							// until quitting resets the flags.
							mPublisherInterstitialAd.show();
							SharedPreferences.Editor editor;
							editor = prefs_multiprocess.edit();
							editor.putLong("ScreenTime", System.currentTimeMillis());
							editor.putInt("ScreenClick", 0);
							editor.commit();
						}
					}catch(Exception e)
					{
					
					}
				}	
			}
		}
	}

	/**
	 * Merges the state of both preference stores, wires the online toggle and navigation buttons,
	 * loads the default location and list, and prepares the progress dialog used by the sync
	 * chain.
	 */
	private void init() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// MODE_MULTI_PROCESS makes this store reload changes written by other processes, so its
		// values are shared beyond this activity's process.
		prefs_multiprocess = getSharedPreferences("sync_file",
				MODE_MULTI_PROCESS);

		long millis = prefs.getLong("lastSync", 0);
		long millis_mp = prefs_multiprocess.getLong("lastSync", 0);
		isOffline = !prefs.getBoolean("isonline", true);
		boolean isOffline_mp = !prefs_multiprocess.getBoolean("isonline", true);
		millis = millis > millis_mp ? millis : millis_mp;
		// Offline wins: if either store says offline, both are rewritten as offline, while the
		// sync time is merged to the later of the two.
		isOffline = isOffline ? isOffline : isOffline_mp;
		SharedPreferences.Editor editor = prefs.edit();
		SharedPreferences.Editor editor_mp = prefs_multiprocess.edit();
		editor.putLong("lastSync", millis);
		editor.putBoolean("isonline", !isOffline);
		editor_mp.putLong("lastSync", millis);
		editor_mp.putBoolean("isonline", !isOffline);
		editor.commit();
		editor_mp.commit();

		btnMap = (Button) this.findViewById(R.id.btnMap);
		btnScore = (Button) this.findViewById(R.id.btnScore);
		btnAddIcon = (Button) this.findViewById(R.id.btnAddIcons);
		btnHints = (Button) this.findViewById(R.id.btnHints);

		weatherFragment = (AWCurrentFragment) getSupportFragmentManager()
				.findFragmentById(R.id.WeatherFragment);
		tvLastSync = (TextView) this.findViewById(R.id.tvLastSync);
		// A stored 0 means never synced, so the label keeps its layout text.
		if (millis > 1) {
			SimpleDateFormat df = new SimpleDateFormat(
					"EEE, dd MMM yyyy hh:mm a");

			String time = df.format(new Date(millis));
			tvLastSync.setText(time);
		}

		tvLocation = (TextView) this.findViewById(R.id.tvLocation);
		offlineBtn = (ImageButton) this.findViewById(R.id.offline_btn);
		if (isOffline) {
			offlineBtn.setImageResource(R.drawable.ic_menu_offline);
		} else {
			offlineBtn.setImageResource(R.drawable.ic_menu_online);
		}
		offlineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles and persists the mode to both stores; initService is not rerun here, so
				// an alarm already registered stays as it is.
				isOffline = !isOffline;
				if (isOffline) {
					offlineBtn.setImageResource(R.drawable.ic_menu_offline);
					Toast.makeText(HomeActivity.this,
							"Offline mode enabled.", Toast.LENGTH_SHORT).show();
				} else {
					offlineBtn.setImageResource(R.drawable.ic_menu_online);
					Toast.makeText(HomeActivity.this,
							"Online mode enabled.", Toast.LENGTH_SHORT).show();
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isonline", !isOffline);
				editor.commit();
				SharedPreferences.Editor editor_mp = prefs_multiprocess.edit();
				editor_mp.putBoolean("isonline", !isOffline);
				editor_mp.commit();
			}
		});

		btnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four buttons share this pattern: with no default location the user is
				// prompted to set one; otherwise the ad flag is raised before navigating so no
				// interstitial appears while leaving.
				if (defaultLocation == null) {
					CheckLocation();
				} else {
					atomicAdFlag.set(true);
					Intent i = new Intent(HomeActivity.this, MapActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}

		});
		btnScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (defaultLocation == null) {
					CheckLocation();
				} else {
					atomicAdFlag.set(true);
					Intent i = new Intent(HomeActivity.this,
							BirdScoreActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		});
		btnAddIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (defaultLocation == null) {
					CheckLocation();
				} else {
					atomicAdFlag.set(true);
					Intent i = new Intent(HomeActivity.this,
							TurkeyCallsActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		});
		btnHints.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (defaultLocation == null) {
					CheckLocation();
				} else {
					atomicAdFlag.set(true);
					Intent i = new Intent(HomeActivity.this,
							SpeciesActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		});

		locationDataBaseAdapter = new LocationDBAdapter(this);
		// open returns the adapter to use afterwards; it stays open until onDestroy closes it.
		locationDataBaseAdapter = locationDataBaseAdapter.open();
		// The application-wide default location takes precedence; the database is asked only when
		// none is cached, and a location found there is cached back together with the full
		// location list.
		defaultLocation = ((HSGlobal) getApplication()).getDefaultLocation();
		if (defaultLocation == null)
			defaultLocation = locationDataBaseAdapter.getDefaultLocation();

		// With none, onStart's repeat of this lookup asks for an area, so the prompt shows once.
		if (defaultLocation != null) {
			((HSGlobal) getApplication()).setDefaultLocation(defaultLocation);
			locationList = locationDataBaseAdapter.getAllLocations();
			((HSGlobal) getApplication()).setLocationList(locationList);
			tvLocation.setText(defaultLocation.getName());

		}

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The maximum is the number of locations because the forecast listener reports one step
		// per completed location; with no list the default maximum stays.
		if (locationList != null)
			mProgressDialog.setMax(locationList.size());
		mProgressDialog.setMessage("Fetching weather data...");
		// Not cancelable, so it stays on screen until a listener dismisses it on failure or at the
		// end of the chain.
		mProgressDialog.setCancelable(false);

	}

	/**
	 * Yes opens SetLocationActivity and finishes this screen; No only closes the dialog.
	 */
	private void CheckLocation() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("You have no hunting areas, do you want to set them?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(HomeActivity.this,
								SetLocationActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						HomeActivity.this.finish();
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
	 * Same prompt as CheckNewLocationAfterSynced, but declining with page 2 or 3 opens MapActivity
	 * with that value as the page extra; any other page does nothing further.
	 */
	private void CheckNewLocationAfterSynced1(final int page) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"You have added a new hunt area or your weather data has expired. "
						+ "You must sync the weather information in order to use most features of the app. "
						+ "Would you like to sync the weather information now?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						checkDataConnection();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (page == HSGlobal.ADDICON) {
							Intent i = new Intent(HomeActivity.this,
									MapActivity.class);
							i.putExtra("page", HSGlobal.ADDICON);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
						if (page == HSGlobal.MEASURE) {
							Intent i = new Intent(HomeActivity.this,
									MapActivity.class);
							i.putExtra("page", HSGlobal.MEASURE);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Accepting starts a sync through checkDataConnection; declining just closes the dialog.
	 */
	private void CheckDataSynced() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"You have added a new hunt area or your weather data has expired."
						+ "You must sync the weather information in order to use most features of the app. "
						+ "Would you like to sync the weather information now?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						checkDataConnection();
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

	private void CheckNewLocationAfterSynced() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"You have added a new hunt area or your weather data has expired. "
						+ "You must sync the weather information in order to use most features of the app. "
						+ "Would you like to sync the weather information now?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						checkDataConnection();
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
	 * Returns location names in list order, so an index into the result is also an index into
	 * locationList; null when no list is loaded.
	 */
	private CharSequence[] populateLocationChoiceList() {
		if (locationList != null) {
			CharSequence[] sequences = new CharSequence[locationList.size()];
			for (int i = 0; i < locationList.size(); i++) {
				sequences[i] = locationList.get(i).getName();
			}
			return sequences;
		} else
			return null;
	}

	private void locationPopup() {
		CharSequence[] items = populateLocationChoiceList();
		ArrayList<String> list = new ArrayList<String>();
		if (locationList != null) {

			// items is only read when locationList is non-null, the same case in which
			// populateLocationChoiceList returns an array.
			for (int i = 0; i < items.length; i++) {
				list.add(items[i].toString());
			}
		}

		final Dialog dialog;
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.location_list);
		ListView lv = (ListView) dialog
				.findViewById(R.id.lv);
		Button editLocation = (Button) dialog
				.findViewById(R.id.btnEditLocation);
		Button cancel = (Button) dialog
				.findViewById(R.id.btnCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button label = (Button) dialog
				.findViewById(R.id.lblEditLocation);
		if (locationList == null) {
			label.setText("No Hunting Area set");
		} else {
			label.setText("Select Hunting Area");
		}
		HuntingAreaArrayAdapter adapter = new HuntingAreaArrayAdapter(this,
				list.toArray());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes locationList directly because the rows were built in that
				// order; the choice is stored application-wide, read back, shown, and used to
				// refresh the weather fragment.
				dialog.dismiss();
				((HSGlobal) getApplication())
						.setDefaultLocation(locationList.get(position));
				defaultLocation = ((HSGlobal) getApplication())
						.getDefaultLocation();
				tvLocation.setText(defaultLocation.getName());

				if (weatherFragment != null) {
					weatherFragment.refresh(defaultLocation.getLocationKey());
				}

			}
		});

		editLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(HomeActivity.this,
						SetLocationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		dialog.setCancelable(true);

		dialog.show();

	}

	/**
	 * CLEAR_TOP brings an existing HomeActivity in the task back to the top, closing the screens
	 * opened above it.
	 */
	public static Intent createIntent(Context c) {
		Intent i = new Intent(c, HomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item, handled or not, also goes to the superclass, whose result is returned.
		switch (item.getItemId()) {
		case R.id.menu_set_location:
			locationPopup();
			break;
		case R.id.menu_sync:
			checkDataConnection();
			break;
		case R.id.menu_settings:
			startActivity(new Intent(this, AppSettings.class));
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
					// Quitting resets all ad counters and tier flags in the multi-process store,
					// so the next session starts again from the first tier, then shows the
					// launcher home screen and finishes.
					public void onClick(DialogInterface dialog, int id) {
						
						atomicAdFlag.set(true);
						SharedPreferences.Editor editor;
						editor = prefs_multiprocess.edit();
						
						editor.putInt("ScreenClick", 0);
						editor.putLong("ScreenTime", 0);
						editor.putBoolean("FirstAd", false);
						editor.putBoolean("SecondAd", false);
						editor.putBoolean("OtherAd", false);
						
						editor.commit();
						
						Intent intent1 = new Intent(Intent.ACTION_MAIN);
						intent1.addCategory(Intent.CATEGORY_HOME);
						intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent1);
						HomeActivity.this.finish();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	@Override
	protected void onStop() {
		
		// Raised here and lowered in onStart, bracketing the time the screen is visible.
		atomicAdFlag.set(true);
		spiceManager.shouldStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in init.
		locationDataBaseAdapter.close();
	}

	/**
	 * Starts a sync only when a default location exists; its coordinates feed the lookup request,
	 * whose success starts the per-location chain.
	 */
	public void checkDataConnection() {
		if (defaultLocation != null)
			requestLocation(defaultLocation.getLatitude(),
					defaultLocation.getLongitude());


	}

	@Override
	protected void onStart() {
		// Resetting the index means a chain left unfinished restarts from the first location on
		// the next sync.
		locationDataCount = 0;
		atomicAdFlag.set(false);
		spiceManager.start(this);
		// Ads are considered each time the screen comes back into view, after the flag is lowered
		// and the SpiceManager started.
		displayInterstitial();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();

		// Repeats init's lookup so a default location or list changed on another screen is picked
		// up on returning.
		defaultLocation = ((HSGlobal) getApplication()).getDefaultLocation();
		if (defaultLocation == null)
			defaultLocation = locationDataBaseAdapter.getDefaultLocation();

		if (defaultLocation == null) {
			CheckLocation();
		} else {
			((HSGlobal) getApplication()).setDefaultLocation(defaultLocation);
			locationList = locationDataBaseAdapter.getAllLocations();
			((HSGlobal) getApplication()).setLocationList(locationList);
			tvLocation.setText(defaultLocation.getName());

		}
		if (locationList != null)
			mProgressDialog.setMax(locationList.size());
		// A sync chain still showing its dialog lost its listeners in onStop, so it starts over.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			checkDataConnection();
		}
		if (weatherFragment != null && defaultLocation != null) {

			weatherFragment.refresh(defaultLocation.getLocationKey());
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Reattaches a listener for each result type of the sync chain so requests still pending
		// when the activity was recreated report to this instance.
		spiceManager.addListenerIfPending(LocationData.class, null,
				new AccuweatherRequestLocationListener());
		spiceManager.addListenerIfPending(DailyWeather.class, null,
				new AWDailyWeatherRequestListener());
		spiceManager.addListenerIfPending(WeatherDataCurrent[].class, null,
				new AccuweatherRequestCurrentListener());
		spiceManager.addListenerIfPending(WeatherDataForecast24[].class, null,
				new AccuweatherRequestForecast24Listener());

		super.onRestoreInstanceState(savedInstanceState);
	}

	public void requestLocation(double lat, double lon) {
		AWLocationRequest request = new AWLocationRequest(lat, lon);
		// Only the default location's coordinates are looked up; the listener does not read the
		// result, its success just starts the chain.
		spiceManager.execute(request, request.getCacheKey(),
				DurationInMillis.ALWAYS_EXPIRED, new AccuweatherRequestLocationListener());

	}

	public void requestForecast(int locationKey) {
		AWForecast24WeatherRequest request = new AWForecast24WeatherRequest(
				locationKey);
		// Cached results are accepted for 259200000 ms, i.e. 72 hours, though the location
		// listener clears this cache before each chain.
		spiceManager.execute(request, request.getCacheKey(),
				DurationInMillis.ONE_DAY * 3,
				new AccuweatherRequestForecast24Listener());

	}

	private void requestCurrent(int locationKey) {
		AWCurrentWeatherRequest request = new AWCurrentWeatherRequest(
				locationKey);
		// Current conditions are cached for 3600000 ms, i.e. one hour.
		spiceManager.execute(request, request.getCacheKey(),
				DurationInMillis.ONE_HOUR, new AccuweatherRequestCurrentListener());
	}

	private void requestDaily(int locationKey) {

		AWDailyWeatherRequest request = new AWDailyWeatherRequest(locationKey);
		// Daily data is cached for 432000000 ms, i.e. 120 hours.
		spiceManager.execute(request, request.getCacheKey(),
				DurationInMillis.ONE_DAY * 5,
				new AWDailyWeatherRequestListener());

	}

	private final class AccuweatherRequestLocationListener implements
			RequestListener<LocationData> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The progress dialog is not yet shown at this stage, so only a toast reports the
			// failure.
			Toast.makeText(HomeActivity.this, "Connection failure",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onRequestSuccess(LocationData result) {

			// Clears all cached weather results so the following requests cannot be answered from
			// earlier data.
			spiceManager
					.removeDataFromCache(WeatherDataForecast24[].class);
			spiceManager
					.removeDataFromCache(WeatherDataCurrent[].class);
			spiceManager.removeDataFromCache(DailyWeather.class);
			mProgressDialog.show();
			// Begins with locationList at locationDataCount, normally 0 after onStart; the list is
			// loaded whenever a default location exists, which checkDataConnection requires.
			requestCurrent(locationList.get(locationDataCount)
					.getLocationKey());

		}

	}

	private final class AccuweatherRequestCurrentListener implements
			RequestListener<WeatherDataCurrent[]> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Any failure stops the chain: the dialog is dismissed and no further request is
			// issued, leaving locationDataCount at the failed location until onStart resets it.
			Toast.makeText(HomeActivity.this,
					"Error: " + spiceException.getMessage(), Toast.LENGTH_SHORT)
					.show();
			mProgressDialog.dismiss();
		}

		@Override
		public void onRequestSuccess(WeatherDataCurrent[] result) {

			// Each step for a location runs only after the previous one succeeds: current, then
			// daily, then forecast.
			requestDaily(locationList.get(locationDataCount).getLocationKey());
		}

	}

	private final class AWDailyWeatherRequestListener implements
			RequestListener<DailyWeather> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Toast.makeText(HomeActivity.this,
					"Error: " + spiceException.getMessage(), Toast.LENGTH_SHORT)
					.show();
			mProgressDialog.dismiss();

		}

		@Override
		public void onRequestSuccess(DailyWeather result) {
			requestForecast(locationList.get(locationDataCount)
					.getLocationKey());

		}

	}

	private final class AccuweatherRequestForecast24Listener implements
			RequestListener<WeatherDataForecast24[]> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Toast.makeText(HomeActivity.this,
					"Error: " + spiceException.getMessage(), Toast.LENGTH_SHORT)
					.show();
			mProgressDialog.dismiss();
		}

		@Override
		public void onRequestSuccess(WeatherDataForecast24[] result) {

			// Progress counts finished locations, e.g. with three locations it reads 1, 2, 3
			// against a maximum of 3.
			mProgressDialog.setProgress(locationDataCount + 1);

			locationDataCount += 1;

			// More locations remain, so the chain restarts at the current-conditions request for
			// the next one.
			if (locationDataCount < locationList.size()) {

				requestCurrent(locationList.get(locationDataCount)
						.getLocationKey());

			} else {
				locationDataCount = 0;

				mProgressDialog.dismiss();

				// The completion time is shown and saved as lastSync in both stores, which init
				// and initService read on the next start, and OFFSET becomes 0.
				Calendar c = Calendar.getInstance();

				SimpleDateFormat df = new SimpleDateFormat(
						"EEE, dd MMM yyyy hh:mm a");
				String time = df.format(c.getTime());
				tvLastSync.setText(time);

				SharedPreferences.Editor editor = prefs.edit();
				SharedPreferences.Editor editor_mp = prefs_multiprocess.edit();
				editor.putLong("lastSync", c.getTime().getTime());
				editor_mp.putLong("lastSync", c.getTime().getTime());

				editor.commit();
				editor_mp.commit();
				OFFSET = 0;
			}

		}

	}

	/**
	 * Shows one location name per row of the hunting-area popup.
	 */
	private class HuntingAreaArrayAdapter extends ArrayAdapter<Object> {
		private TextView tvLocation;
		private final Context context;
		private final Object[] values;

		public HuntingAreaArrayAdapter(Context context, Object[] objects) {

			super(context, R.layout.row, objects);

			this.context = context;
			this.values = objects;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.row, parent, false);
			ViewGroup.LayoutParams params = rowView.getLayoutParams();

			// The row height is always forced to the listview_height dimension, creating params
			// that fill the parent width when the inflated row has none.
			if (params == null)
				params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, (int) getResources()
								.getDimension(R.dimen.listview_height));

			else
				params.height = (int) getResources().getDimension(
						R.dimen.listview_height);

			rowView.setLayoutParams(params);

			tvLocation = (TextView) rowView.findViewById(R.id.tvLocation);
			// values holds the String names built in locationPopup, so the cast holds.
			tvLocation.setText((String) values[position]);

			return rowView;
		}
	}

	/**
	 * Shows the progress dialog, publishes a percentage for each URL it is given, and dismisses
	 * the dialog when done.
	 */
	protected class FetchAWDataTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {

			for (int i = 0; i < urls.length; i++) {
				// Share of URLs passed so far, e.g. with 4 URLs it publishes 25, 50, 75, 100; the
				// float division keeps intermediate values from truncating to 0.
				publishProgress((int) (((i + 1) / (float) urls.length) * 100));
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// current progress status, value is given as percentage

			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
		}

	}

}
