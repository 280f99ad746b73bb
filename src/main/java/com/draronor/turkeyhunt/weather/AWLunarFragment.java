/*
 * Shows today's moon phase image and text on a tappable card and, on a tap, decides whether to
 * open the solunar screen or to ask the user first to sync weather data or add a location.
 * onCreateView inflates the card, works out the phase once from the current date and installs the
 * click handler. The handler reads the "lastSync" time from the default shared preferences and
 * turns its age into whole hours in OFFSET. It then compares that age, and the default location's
 * creation time, against the sync time. Two dialog helpers either ask the host HomeActivity to
 * check the data connection or open SetLocationActivity.
 */
package com.draronor.turkeyhunt.weather;

import android.app.Activity;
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
import android.widget.TextView;

import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.SetLocationActivity;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.draronor.turkeyhunt.solunar.MoonAge;
import com.draronor.turkeyhunt.solunar.SolunarActivity1;

import java.util.Calendar;
import java.util.Date;

public class AWLunarFragment extends Fragment {
	
	ImageView ivLunar;
	TextView tvDisplayDate;
	int day, month, year;
	private LocationModel defaultLocation;
	/**
	 * Age of the last sync in whole hours. It is -1 until a click finds a stored sync time, and it
	 * keeps its last value from one click to the next.
	 */
	private int OFFSET = -1;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle saved) {
		
		LinearLayout lunarFragment = (LinearLayout) inflater.inflate(R.layout.lunar_fragment, group, false);
		
		// Attach a click listener to the entire layout
		lunarFragment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Preferences are read on every click, so a sync time written since the last tap
				// is picked up.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				
				long millis = pref.getLong("lastSync", 0);			
				
				// A missing key yields 0, so with no sync on record the age calculation is skipped
				// and OFFSET keeps its previous value.
				if (millis > 1) {
					Calendar cal = Calendar.getInstance();
					// The clone is taken before cal is overwritten, so it keeps the current time.
					Calendar now = (Calendar) cal.clone();
					Date date = new Date(millis);
					cal.setTime(date);
					
					// Integer division truncates: a sync 95 hours 59 minutes ago gives 95 and
					// still counts as current, while 96 hours gives 96 and leads to the sync
					// dialog.
					long hours = (now.getTimeInMillis() - cal.getTimeInMillis()) / (3600 * 1000);
					OFFSET = (int) hours;
				}			
				
				// Only ages from 0 to 95 hours count as current; -1 (never computed) or any
				// negative age falls through to the sync dialog.
				if (OFFSET > -1 && OFFSET < 96) {
					// The application object must be an HSGlobal or this cast throws.
					defaultLocation = ((HSGlobal)getActivity().getApplication()).getDefaultLocation();
					if (defaultLocation != null) {														
						long lastSync = pref.getLong("lastSync", 0);
						long locationAdded = defaultLocation.getTimeCreated();
						// A location created after the last sync has no synced data yet, so the
						// user is asked to sync instead of being sent on.
						if (locationAdded > lastSync) {
							CheckDataSynced();
						}
						else {
							Intent intent = new Intent();
				        	intent.setClass(getActivity(), SolunarActivity1.class);					
				        	startActivity(intent);
						}
					}
					else {
						CheckLocation();
					}
				}
				else {
					CheckDataSynced();
				}
			}
		});
		
		ivLunar = (ImageView) lunarFragment
				.findViewById(R.id.ivLunar);
		tvDisplayDate = (TextView) lunarFragment
				.findViewById(R.id.tvDisplayDate);

		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar months are zero-based, so January is turned into 1 before MoonAge receives it.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);					

		// The phase is computed only when the view is created, so it does not change if the card
		// stays on screen past midnight.
		MoonAge moonAge = new MoonAge(day, month, year);

		int imageResId = moonAge.getImageResource();
		ivLunar.setImageResource(imageResId);
		// Appending "" makes setText receive a String whatever type getPhaseText returns.
		tvDisplayDate.setText(moonAge.getPhaseText() + "");

		return lunarFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	private void CheckDataSynced() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog is not cancelable, so back or an outside touch cannot dismiss it and one of
		// the two buttons must be chosen.
		builder.setMessage("You have added a new hunt area or your weather data has expired. You must sync the weather information in order to use most features of the app. Would you like to sync the weather information now?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		        	   ((HomeActivity)getActivity()).checkDataConnection();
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
	
	private void CheckLocation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("You have no locations set, do you want to set them?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           // AlertDialog dismisses itself after a button click, so no cancel call is
		           // needed before starting the location screen.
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
}
