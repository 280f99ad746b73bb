/*
 * Shows an hourly weather forecast split into one action-bar tab per day, each tab backed by its
 * own AWHourlyForecastFragment. onCreate reads the last sync time from preferences and works out
 * how many whole hours (OFFSET) and calendar days (DAY_OFFSET) have passed since then. Every
 * fragment gets OFFSET and its tab's day of week, and fewer tabs are added the older the sync is.
 * Picking a hunting area in the popup stores it as the app-wide default in HSGlobal and then
 * refreshes the fragment of the selected tab. The options menu switches to the other weather
 * screens or to home.
 */
package com.draronor.turkeyhunt.weather;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class AWHourlyForecastClient extends Activity {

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
	private LocationDBAdapter locationDBAdapter;
	private MenuItem menuItemPressed;
	private LocationModel defaultLocation;

	ActionBar.Tab Tab1,Tab2,Tab3,Tab4;

	/**
	 * One fragment per possible day tab, created with the activity so onLocationChange can reach
	 * whichever one is showing.
	 */
	AWHourlyForecastFragment fragment1 = new AWHourlyForecastFragment();
	AWHourlyForecastFragment fragment2 = new AWHourlyForecastFragment();
	AWHourlyForecastFragment fragment3 = new AWHourlyForecastFragment();
	AWHourlyForecastFragment fragment4 = new AWHourlyForecastFragment();

	/**
	 * Number (0 to 3) of the selected tab's fragment, which from 23:31 is one more than the tab's
	 * position; written by MyTabsListener.onTabSelected and read by onLocationChange.
	 */
	int current_tab_position = 0;
	/**
	 * Whole hours since the last sync, passed to every fragment as its starting index into the
	 * forecast.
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
		
		this.locationDBAdapter = new LocationDBAdapter(this);
		locationDBAdapter = locationDBAdapter.open();
		this.locationList = locationDBAdapter.getAllLocations();

		//make sure we are using tab navigation mode
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Stays -1 when there is no sync time, the sync time is in the future, or the sync is more
		// than three days back; then no branch below adds a tab.
		int DAY_OFFSET = -1;
		
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored value of 0 means no sync has happened, and the check below skips that case.
		long synced = pref.getLong("lastSync", 0);
		
		// The days elapsed since the last sync decide how many day tabs still have forecast data
		if (synced > 1) {
			Calendar c = Calendar.getInstance();
			Calendar synCheck = (Calendar) c.clone();
			Date d = new Date(synced);
			synCheck.setTime(d);
			// Integer division truncates, so a sync 30.5 hours ago gives 30.
			OFFSET = (int) ((c.getTimeInMillis() - synCheck.getTimeInMillis())
					/ (1000 * 60 * 60));
			int today = c.get(Calendar.DAY_OF_WEEK);
			
			// Under four days (96 hours) back, so a sync a week ago on today's weekday matches none.
			if (OFFSET > -1 && OFFSET < 96) {
				// Compares days of week while stepping the sync date forward 24 hours at a time,
				// at most three times; e.g. sync on Monday, today Wednesday: the first step gives
				// Tuesday, the second Wednesday, so DAY_OFFSET is 2.
				if (today == synCheck.get(Calendar.DAY_OF_WEEK)) {
					DAY_OFFSET = 0;
				} else {
					synCheck.add(Calendar.HOUR, 24);
					if (today == synCheck.get(Calendar.DAY_OF_WEEK)) {
						DAY_OFFSET = 1;
					} else {
						synCheck.add(Calendar.HOUR, 24);
						if (today == synCheck.get(Calendar.DAY_OF_WEEK))
							DAY_OFFSET = 2;
						else {
							synCheck.add(Calendar.HOUR, 24);
							if (today == synCheck.get(Calendar.DAY_OF_WEEK))
								DAY_OFFSET = 3;
						}
					}
				}
			}
		}

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("EEE");
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		boolean lastHalfHour = false;

		// From 23:31 to 23:59, today's tab is dropped and the tabs start at tomorrow.
		if (hour == 23 && minute > 30) {
			lastHalfHour = true;
		}
		
		//Tab1
		Bundle args1 = new Bundle();
		// DAY is the day-of-week value the fragment matches forecast entries against.
		args1.putInt("DAY", c.get(Calendar.DAY_OF_WEEK));
		args1.putInt("OFFSET", OFFSET);
		Tab1 = actionBar
				.newTab()
				.setText(
						df.format(c.getTime()));


		//tab2
		c.add(Calendar.HOUR_OF_DAY, 24);
		Bundle args2 = new Bundle();
		args2.putInt("DAY", c.get(Calendar.DAY_OF_WEEK));
		args2.putInt("OFFSET", OFFSET);
		Tab2 = actionBar
				.newTab()
				.setText(
						df.format(c.getTime()));

		//tab3
		c.add(Calendar.HOUR_OF_DAY, 24);
		Bundle args3 = new Bundle();
		args3.putInt("DAY", c.get(Calendar.DAY_OF_WEEK));
		args3.putInt("OFFSET", OFFSET);
		Tab3 = actionBar.newTab().setText(
				df.format(c.getTime()));

		//tab4
		c.add(Calendar.HOUR_OF_DAY, 24);
		Bundle args4 = new Bundle();
		args4.putInt("DAY", c.get(Calendar.DAY_OF_WEEK));
		args4.putInt("OFFSET", OFFSET);
		Tab4 = actionBar.newTab().setText(
				df.format(c.getTime()));
		
		// Arguments go in before any tab is added, because adding the first tab selects it and
		// attaches its fragment.
		fragment1.setArguments(args1);
		fragment2.setArguments(args2);
		fragment3.setArguments(args3);
		fragment4.setArguments(args4);

		Tab1.setTabListener(new MyTabsListener(fragment1, getApplicationContext()));
		Tab2.setTabListener(new MyTabsListener(fragment2, getApplicationContext()));
		Tab3.setTabListener(new MyTabsListener(fragment3, getApplicationContext()));
		Tab4.setTabListener(new MyTabsListener(fragment4, getApplicationContext()));

		// Each day past the sync day removes one tab from the end; e.g. DAY_OFFSET 1 shows today
		// and the next two days.
		if (!lastHalfHour) {
			if (DAY_OFFSET == 0) {
				actionBar.addTab(Tab1);
				actionBar.addTab(Tab2);
				actionBar.addTab(Tab3);
				actionBar.addTab(Tab4);
			} else if (DAY_OFFSET == 1) {
				actionBar.addTab(Tab1);
				actionBar.addTab(Tab2);
				actionBar.addTab(Tab3);
			} else if (DAY_OFFSET == 2) {
				actionBar.addTab(Tab1);
				actionBar.addTab(Tab2);
			} else if (DAY_OFFSET == 3) {
				actionBar.addTab(Tab1);
			}
		} else {

			// Shifts every tab one day later so Tab1 is tomorrow's and the old Tab4 is the last
			// that can be shown; with DAY_OFFSET 3 nothing is added in this case.
			Tab1 = Tab2;
			Tab2 = Tab3;
			Tab3 = Tab4;
			
			if (DAY_OFFSET == 0) {
				actionBar.addTab(Tab1);
				actionBar.addTab(Tab2);
				actionBar.addTab(Tab3);
			} else if (DAY_OFFSET == 1) {
				actionBar.addTab(Tab1);
				actionBar.addTab(Tab2);
			} else if (DAY_OFFSET == 2) {
				actionBar.addTab(Tab1);
			}
		}
	}

	/**
	 * Swaps its fragment into R.id.fragment_container on select and removes it on unselect, inside
	 * the transaction the action bar supplies.
	 */
	class MyTabsListener implements ActionBar.TabListener {
		public Fragment fragment;
		public Context context;

		public MyTabsListener(Fragment fragment, Context context) {
			this.fragment = fragment;
			this.context = context;
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			current_tab_position = Arrays.asList(fragment1, fragment2, fragment3, fragment4).indexOf(fragment);
			ft.replace(R.id.fragment_container, fragment);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.remove(fragment);
		}
	}

	/**
	 * Refreshes only the selected tab's fragment; that fragment re-reads the
	 * default location from HSGlobal rather than using the coordinates passed here.
	 */
	public void onLocationChange(LatLng location)
	{	
		switch(current_tab_position) {
		case 0:
			fragment1.refresh();
			break;
		case 1:
			fragment2.refresh();
			break;
		case 2:
			fragment3.refresh();
			break;
		case 3:
			fragment4.refresh();
			break;
		}
	}

	/**
	 * Populating Location Choice List
	 */
	private CharSequence[] populateLocationChoiceList(){

		// Stays null when locationList is null; otherwise holds one name per location in list
		// order.
		CharSequence[] items = null;
		if(this.locationList != null)
		{
			items =  new CharSequence[this.locationList.size()];

			for(int i=0;i<this.locationList.size();i++){

				items[i] = this.locationList.get(i).getName();
			}

		}
		return items;
	}

	/**
	 * Location Popup Window
	 */
	private void locationPopup() {

		// Names are copied into strings because the row adapter casts each value to String.
		CharSequence[] items = populateLocationChoiceList();
		ArrayList<String> locationNames = new ArrayList<String>();
		
		for (int i = 0; i < items.length; i++) {
			locationNames.add(items[i].toString());
		}
		
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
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

		HuntingAreaArrayAdapter adapter = new HuntingAreaArrayAdapter(this, locationNames.toArray());
		lv.setAdapter(adapter);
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
					Toast.makeText(AWHourlyForecastClient.this, "No data for this area. Please refresh.", Toast.LENGTH_LONG).show();
				} else {
					
					((HSGlobal) getApplication()).setDefaultLocation(locationList.get(position));
					
					LatLng temp = new LatLng(locationList.get(position).getLatitude(),
							locationList.get(position).getLongitude());
					
					defaultLocation = locationList.get(position);	
					onLocationChange(temp);
				}
			}
		});

		editLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(AWHourlyForecastClient.this, SetLocationActivity.class);	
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
	protected void onDestroy() {
		// Closes the database adapter opened in onCreate.
		locationDBAdapter.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.weather_menu, menu);
		// Needs weather_menu to have at least three items; the third one gets the pressed icon.
		menuItemPressed = menu.getItem(2);
		menuItemPressed.setIcon(R.drawable.ic_menu_72hrs_pressed);
				
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP returns to an existing HomeActivity in the task instead of stacking a new
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.menu_set_location:
			locationPopup();
			break;
		case R.id.menu_get_current_forecast:
			Intent current = new Intent();
			// CLEAR_TOP reuses an instance already in the task; NO_ANIMATION makes the switch
			// between weather screens instant.
			current.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
			current.setClass(this, AWCurrentClient.class);	
			startActivity(current);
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

//START CUSTOM ARRAY ADAPTER CLASS-------------------------------------------

	private class HuntingAreaArrayAdapter extends ArrayAdapter<Object> {
		private final Context context;
		private final Object[] values;
		private TextView tvLocation;

		public HuntingAreaArrayAdapter(Context context, Object[] objects) {
			super(context, R.layout.row, objects);
			this.context = context;
			this.values = objects;
		}

		/**
		 * Inflates a fresh row on every call and forces its height to R.dimen.listview_height
		 * whether or not the inflated row had layout params.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rowView = inflater.inflate(R.layout.row, parent,false);

			ViewGroup.LayoutParams lp = rowView.getLayoutParams();
			if(lp == null){
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.listview_height));
			} else {
				lp.height = (int) getResources().getDimension(R.dimen.listview_height);
			}
			rowView.setLayoutParams(lp);

			tvLocation = (TextView) rowView.findViewById(R.id.tvLocation);
			// Values are the area names from locationNames.toArray(), so the cast holds.
			String location = (String) values[position];
			tvLocation.setText(location);
			return rowView;
		}
	}
//END CUSTOM ARRAY ADAPTER CLASS--------------------------------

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
