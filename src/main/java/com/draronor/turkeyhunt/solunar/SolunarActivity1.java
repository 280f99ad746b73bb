/*
 * Shows the solunar tables for today and the next four days, one action-bar tab a day, each tab
 * backed by a SolunarFragment1 put into R.id.fragment_container. onCreate writes the tab labels
 * into the static tabs array (the pages match forecast days against them) and works out how many
 * whole hours (OFFSET) have passed since the last sync. Picking a hunting area in the popup stores
 * it as the app-wide default in HSGlobal and then updates the page shown. The options menu
 * switches to the weather screens; Up and Back go home.
 */
package com.draronor.turkeyhunt.solunar;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.SetLocationActivity;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.draronor.turkeyhunt.maps.HuntingAreaAdapter;
import com.draronor.turkeyhunt.weather.AWCurrentClient;
import com.draronor.turkeyhunt.weather.AWDailyForecastClient;
import com.draronor.turkeyhunt.weather.AWHourlyForecastClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SolunarActivity1 extends FragmentActivity {

	/**
	 * Number of day tabs: today and the next four days, the length of the daily forecast.
	 */
	private static final int DAYS = 5;

	/**
	 * Weekday label of each tab in the "EEE" form, indexed by day offset from today. The pages
	 * compare it with the forecast dates, so it is rebuilt in every onCreate before any page is
	 * created.
	 */
	public static String[] tabs;

	/**
	 * Default shared preferences; their "lastSync" timestamp is read both when the tabs are built
	 * and when a hunting area is picked.
	 */
	private SharedPreferences pref;
	/**
	 * Loaded once in onCreate; its order matches the popup rows, so a clicked row position indexes
	 * it directly.
	 */
	private ArrayList<LocationModel> locationList;

	/**
	 * Whole hours since the last sync, passed to every page.
	 */
	int OFFSET = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solunar_layout);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		LocationDBAdapter locationDBAdapter = new LocationDBAdapter(this);
		locationDBAdapter = locationDBAdapter.open();
		this.locationList = locationDBAdapter.getAllLocations();
		locationDBAdapter.close();

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored value of 0 means no sync has happened; OFFSET then stays 0.
		long synced = pref.getLong("lastSync", 0);
		if (synced > 1) {
			// Integer division truncates, so a sync 30.5 hours ago gives 30.
			OFFSET = (int) ((Calendar.getInstance().getTimeInMillis() - synced)
					/ (1000 * 60 * 60));
		}

		// The labels go in before the first tab is added, because adding it selects it and
		// creates its page.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("EEE");
		tabs = new String[DAYS];
		for (int i = 0; i < DAYS; i++) {
			tabs[i] = df.format(c.getTime());
			c.add(Calendar.DATE, 1);
		}

		//make sure we are using tab navigation mode
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < DAYS; i++) {
			actionBar.addTab(actionBar.newTab().setText(tabs[i])
					.setTabListener(new DayTabListener(i)));
		}
	}

	/**
	 * Puts a new page for its day into R.id.fragment_container when its tab is selected. The pages
	 * are support fragments, so they go through the support fragment manager and the framework
	 * transaction the action bar supplies is left unused.
	 */
	class DayTabListener implements ActionBar.TabListener {
		private final int day;

		public DayTabListener(int day) {
			this.day = day;
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			Bundle args = new Bundle();
			args.putInt(SolunarFragment1.ARG_INDEX, day);
			args.putInt(SolunarFragment1.ARG_OFFSET, OFFSET);
			SolunarFragment1 fragment = new SolunarFragment1();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, fragment).commit();
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	/**
	 * Makes the page shown reload its data for the default area in HSGlobal.
	 */
	private void onLocationChange() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (current instanceof UpdateableFragment) {
			((UpdateableFragment) current).update();
		}
	}

	/**
	 * Location Popup Window
	 */
	private void locationPopup() {

		// Names are copied into strings because the row adapter casts each value to String.
		ArrayList<String> names = new ArrayList<String>();
		if (locationList != null) {
			for (int i = 0; i < locationList.size(); i++) {
				names.add(locationList.get(i).getName());
			}
		}

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.location_list);

		ListView lv = (ListView) dialog.findViewById(R.id.lv);
		Button editLocation = (Button) dialog.findViewById(R.id.btnEditLocation);
		Button title = (Button) dialog.findViewById(R.id.lblEditLocation);
		// The button found by this id serves as the dialog's title text.
		title.setText("Select Hunting Area");
		Button cancel = (Button) dialog.findViewById(R.id.btnCancel);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		lv.setAdapter(new HuntingAreaAdapter(this, names.toArray()));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();

				// An area created after the last sync has no cached forecast, so a toast is shown
				// and the current area is kept.
				long lastSynced = pref.getLong("lastSync", 0);
				long locationTime = locationList.get(position).getTimeCreated();

				if (locationTime > lastSynced) {
					Toast.makeText(SolunarActivity1.this, "No data for this area. Please refresh.", Toast.LENGTH_LONG).show();
				} else {
					((HSGlobal) getApplication()).setDefaultLocation(locationList.get(position));
					onLocationChange();
				}
			}
		});

		editLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(SolunarActivity1.this, SetLocationActivity.class);
				startActivity(intent);
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.weather_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.menu_set_location:
			locationPopup();
			break;
		case R.id.menu_get_current_forecast:
			Intent current = new Intent();
			current.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
			current.setClass(this, AWCurrentClient.class);
			startActivity(current);
			break;
		case R.id.menu_get_hourly_forecast_72hr:
			Intent hourly = new Intent();
			hourly.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
			hourly.setClass(this, AWHourlyForecastClient.class);
			startActivity(hourly);
			break;
		case R.id.menu_get_daily_forecast_5_day:
			Intent fiveDay = new Intent();
			fiveDay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
			fiveDay.setClass(this, AWDailyForecastClient.class);
			startActivity(fiveDay);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Starts HomeActivity with CLEAR_TOP first, then runs the default back handling and
		// finishes this activity.
		final Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		super.onBackPressed();

		super.finish();
	}
}
