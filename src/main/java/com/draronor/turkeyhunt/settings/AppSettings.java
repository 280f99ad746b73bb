/*
 * The settings screen, opened from the home menu. Its one checkbox is the default preferences'
 * "help_status" flag (res/xml/settings.xml). HelpDialogs shows a screen's help overlay while either
 * "help_status" or the screen's own "help_status_*" key is true, so ticking the box brings back
 * every overlay that a "don't show again" tick had turned off. Up and Back go home; Home is
 * recreated by CLEAR_TOP, so its help overlay shows at once when the box is ticked.
 */
package com.draronor.turkeyhunt.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;

public class AppSettings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goHome();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		goHome();
	}

	/**
	 * CLEAR_TOP finishes this screen and the HomeActivity below it and starts a new one.
	 */
	private void goHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
