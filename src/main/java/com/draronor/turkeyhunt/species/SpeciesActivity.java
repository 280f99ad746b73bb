/*
 * Shows the turkey species menu. Six buttons share this activity as their click listener, and
 * onClick turns the pressed button into an INDEX extra for SpeciesDetailActivity (0 Eastern, 1
 * Florida, 2 Merriam, 3 Rio Grande, 4 Gould) or opens TurkeyMapActivity. onCreate also sets up a
 * custom action bar, sends one analytics view hit and raises a visit counter in shared
 * preferences. onStart and onStop report the activity's visibility to GoogleAnalytics, and both
 * Back and Up start HomeActivity.
 */
package com.draronor.turkeyhunt.species;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.tips.HuntingTips;

public class SpeciesActivity extends Activity implements View.OnClickListener {

	private Button btnTurkeyEastern, btnTurkeyRioGrande, btnTurkeyMerriams,
			btnTurkeyGoulds, btnTurkeyFlorida, btnTurkeyMap;
	/**
	 * Preferences file "sync_file", opened with MODE_MULTI_PROCESS, so the file is reloaded when
	 * another process has changed it.
	 */
	SharedPreferences prefs_mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.species_layout);
		
		ActionBar ab = getActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false); // disable the title
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		// setDisplayOptions replaces the whole option mask, so the title stays hidden because
		// DISPLAY_SHOW_TITLE is not in it, whatever the earlier calls set.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_CUSTOM);
		
		//inflate your custom view
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		View mActionBarView = getLayoutInflater().inflate(R.layout.custom_species_menu, null);
		ab.setCustomView(mActionBarView, layout);
		
		Tracker tracker = ((HSGlobal) getApplication())
				.getTracker(HSGlobal.TrackerName.APP_TRACKER);
		
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		prefs_mp = getSharedPreferences("sync_file", Context.MODE_MULTI_PROCESS);
        // Reads, increments and writes back the ScreenClick counter on every onCreate: a stored 7
        // becomes 8, and a missing key starts from 0, so the first visit writes 1. commit writes
        // synchronously on the calling thread.
        int playcounter = prefs_mp.getInt("ScreenClick", 0);
        SharedPreferences.Editor stateEditor_mp = prefs_mp.edit();
        playcounter = playcounter + 1;
        stateEditor_mp.putInt("ScreenClick", playcounter);
        stateEditor_mp.commit();
		
		btnTurkeyEastern = (Button) findViewById(R.id.btnEastern);
		btnTurkeyRioGrande = (Button) findViewById(R.id.btnRioGrande);
		btnTurkeyMerriams = (Button) findViewById(R.id.btnMerriam);
		btnTurkeyGoulds = (Button) findViewById(R.id.btnGould);
		btnTurkeyFlorida = (Button) findViewById(R.id.btnFlorida);
		btnTurkeyMap = (Button) findViewById(R.id.btnMap);

		btnTurkeyEastern.setOnClickListener(this);
		btnTurkeyRioGrande.setOnClickListener(this);
		btnTurkeyMerriams.setOnClickListener(this);
		btnTurkeyGoulds.setOnClickListener(this);
		btnTurkeyFlorida.setOnClickListener(this);
		btnTurkeyMap.setOnClickListener(this);

	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	/**
	 * Starts HomeActivity instead of the default finish.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Opens HuntingTips for a view whose id is menu_tips and ignores any other id.
	 */
	public void customItemClick(View v){
		if(v.getId() == R.id.menu_tips){
			Intent intent = new Intent(this, HuntingTips.class);
			startActivity(intent);
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			Intent i = new Intent(this, HomeActivity.class);
			startActivity(i);
			break;

		case R.id.menu_tips:
			Intent intent = new Intent(this, HuntingTips.class);
			startActivity(intent);

		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onClick(View view) {
		Intent i = new Intent(this, SpeciesDetailActivity.class);
		// One Intent serves all five species buttons. Each INDEX value must match the array order
		// in SpeciesDetailActivity: for example, btnRioGrande sends 3, which selects id_rio and
		// "Rio Grande Wild Turkey".
		switch (view.getId()) {
		case R.id.btnEastern:
			i.putExtra("INDEX", 0);
			startActivity(i);
			break;

		case R.id.btnFlorida:
			i.putExtra("INDEX", 1);
			startActivity(i);
			break;

		case R.id.btnMerriam:
			i.putExtra("INDEX", 2);
			startActivity(i);
			break;

		case R.id.btnRioGrande:
			i.putExtra("INDEX", 3);
			startActivity(i);
			break;

		case R.id.btnGould:
			i.putExtra("INDEX", 4);
			startActivity(i);
			break;

		// The map button builds its own Intent, so the detail Intent made above goes unused here.
		case R.id.btnMap:
			Intent intent = new Intent(this, TurkeyMapActivity.class);
			startActivity(intent);
			break;
		}
	}
}
