/*
 * Shows a zoomable turkey range map, loaded from the asset wild_turkey_range.jpg, in a
 * SubsamplingScaleImageView. It keeps the map's zoom and position when the activity is recreated.
 * onSaveInstanceState stores the view's scale and center under the three STATE keys, and onCreate
 * applies them only when all three are present. Back and Up start SpeciesActivity.
 */
package com.draronor.turkeyhunt.species;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.tips.HuntingTips;
import com.draronor.turkeyhunt.utils.SubsamplingScaleImageView;

import java.io.IOException;

public class TurkeyMapActivity extends Activity {

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate. Renaming a key on only one side
	 * would stop the saved view from being restored.
	 */
	private static final String STATE_SCALE = "state-scale";
	private static final String STATE_CENTER_X = "state-center-x";
	private static final String STATE_CENTER_Y = "state-center-y";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turkey_range_map);
			
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
		
		//inflate your custom view
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		View mActionBarView = getLayoutInflater().inflate(R.layout.custom_species_menu, null);
		ab.setCustomView(mActionBarView, layout);
		
		// setImageAsset can throw IOException, and the catch only logs it. In that case the
		// activity still opens, but the saved scale and center are not applied.
		try {
			// Set the image viewer's source to the asset reference.
			SubsamplingScaleImageView imageView = (SubsamplingScaleImageView)findViewById(R.id.webview);
			imageView.setImageAsset("wild_turkey_range.jpg");
			
			// Restore scale and center if they were saved.
			if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SCALE) && savedInstanceState.containsKey(STATE_CENTER_X)
					&& savedInstanceState.containsKey(STATE_CENTER_Y)) {
				imageView.setScaleAndCenter(savedInstanceState.getFloat(STATE_SCALE), new PointF(savedInstanceState.getFloat(STATE_CENTER_X), savedInstanceState.getFloat(STATE_CENTER_Y)));
			}
			
		} catch (IOException e) {
			// ImageView didn't load.
			Log.e(TurkeyMapActivity.class.getSimpleName(), "Could not load asset", e);
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		SubsamplingScaleImageView imageView = (SubsamplingScaleImageView)findViewById(R.id.webview);
		// The scale is always saved, but the center only when getCenter returns non-null. Without
		// the center, onCreate skips the whole restore, scale included.
		outState.putFloat(STATE_SCALE, imageView.getScale());
		PointF center = imageView.getCenter();
		if (center != null) {
			outState.putFloat(STATE_CENTER_X, center.x);
			outState.putFloat(STATE_CENTER_Y, center.y);			
		}
	}
	
	public void customItemClick(View v){
		if(v.getId() == R.id.menu_tips){
			Intent intent = new Intent(this, HuntingTips.class);
			startActivity(intent);
		}else if(v.getId() == R.id.menu_species){
			Intent intent = new Intent(this, SpeciesActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onBackPressed(){
		Intent i = new Intent(this, SpeciesActivity.class);
		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent i = new Intent(this, SpeciesActivity.class);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
