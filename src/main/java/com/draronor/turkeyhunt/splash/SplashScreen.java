/*
 * Shows the launch screen. On creation it logs an analytics view, goes full screen, seeds
 * first-run help flags in two preference files and checks Google Play services. Only when services
 * are available does init open the location database, reset the counters in the "sync_file"
 * preferences, load a banner ad and wire the buttons. Otherwise an error dialog is shown and those
 * fields stay unset, which is why the lifecycle methods null-check them. Continue routes to
 * location setup or to home depending on whether a default location exists, and the other buttons
 * open external pages.
 */
package com.draronor.turkeyhunt.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HSGlobal.TrackerName;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.SetLocationActivity;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;

public class SplashScreen extends Activity {
	private Button btnContinue, btnNWTF, btnBC, btnFB, btnTwitter;

	private LocationModel defaultLocation;
	private LocationDBAdapter locationDataBaseAdapter;

	PublisherAdView adView;

	/**
	 * Handle on the "sync_file" preferences. init resets its counters and Continue stamps a time
	 * into it, so onCreate must assign it before init runs.
	 */
	private SharedPreferences prefs_multiprocess;
	private ProgressBar mProgressBar;

	private String  urlHS = "http://www.outdoorapp.example",
			urlBC = "http://www.partner-one.example",
			urlNWTF = "http://www.partner-two.example/?utm_source=mobile-app&utm_medium=app-home-page&utm_campaign=OutdoorApp-app",
			urlFB = "https://www.facebook.com/OutdoorApp",
			urlTwitter = "http://twitter.com/outdoorapp";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		// Analytics
		Tracker t = ((HSGlobal) SplashScreen.this.getApplication()).getTracker(
				TrackerName.APP_TRACKER);
		t.send(new HitBuilders.AppViewBuilder().build());

		// set fullscreen mode
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// first run? enable the help dialogs
		try {

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences prefMultiProcess= getSharedPreferences("help",Context.MODE_MULTI_PROCESS);
			String packageName = "com.draronor.turkeyhunt";
			this.prefs_multiprocess = getSharedPreferences("sync_file",Context.MODE_MULTI_PROCESS);

			Editor editor=pref.edit();
			Editor multiProcessEditor = prefMultiProcess.edit();

			// A stored value of 0, the default when the key is missing from the "help" file, marks
			// a first run. Every launch that reaches the commits rewrites the key with the real
			// install time, so the flags are seeded only once.
			long oldTime = prefMultiProcess.getLong("firstInstallTime", 0);
			if (oldTime < 1) {
				// Seeds every help flag true in both files. HelpDialogs reads only the default
				// preferences, where a true flag makes its dialog appear.
				multiProcessEditor.putBoolean("help_status_home",     true);
				multiProcessEditor.putBoolean("help_status_map",      true);
				multiProcessEditor.putBoolean("help_status_filter",   true);
				multiProcessEditor.putBoolean("help_status_addicon",  true);
				multiProcessEditor.putBoolean("help_status_measure",  true);
				multiProcessEditor.putBoolean("help_status_weather",  true);
				multiProcessEditor.putBoolean("help_status",          true);

				editor.putBoolean("help_status_home",     true);
				editor.putBoolean("help_status_map",      true);
				editor.putBoolean("help_status_filter",   true);
				editor.putBoolean("help_status_addicon",  true);
				editor.putBoolean("help_status_measure",  true);
				editor.putBoolean("help_status_weather",  true);
				editor.putBoolean("help_status",          true);
			}
			// If this lookup throws NameNotFoundException, control jumps to the empty catch before
			// either commit. Then no flags and no install time are saved, and the next launch is
			// treated as a first run again.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			editor.putLong("firstInstallTime", packageInfo.firstInstallTime);
			multiProcessEditor.putLong("firstInstallTime", packageInfo.firstInstallTime);

			editor.commit();
			multiProcessEditor.commit();

		} catch (NameNotFoundException e) {
		}

		// check for google play services
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());
		// init runs only on SUCCESS. With any other status the buttons are never wired and the
		// database is never opened.
		if (status == ConnectionResult.SUCCESS)
			init();
		else {
			final int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
					requestCode);

			dialog.show();
		}

	}

	private void init() {

		// get default location
		defaultLocation = null;
		// open() returns the adapter to use, and keeping its result in the field means onDestroy
		// closes the opened instance.
		locationDataBaseAdapter = new LocationDBAdapter(this);
		locationDataBaseAdapter = locationDataBaseAdapter.open();
		defaultLocation = locationDataBaseAdapter.getDefaultLocation();


		// Resets the click count, the click time and three ad flags every time the splash screen
		// initializes, so each session starts from zero and false.
		Editor editor = this.prefs_multiprocess.edit();
		editor.putInt("ScreenClick",0);
		editor.putLong("ScreenTime", 0);

		editor.putBoolean("FirstAd",false);
		editor.putBoolean("SecondAd",false);
		editor.putBoolean("OtherAd",false);

		editor.commit();

		adView = (PublisherAdView) this.findViewById(R.id.bannerAd);

		// The smart banner is listed first, with a fixed 320x50 banner as the alternate size.
		AdSize adSizes[] = {AdSize.SMART_BANNER,new AdSize(320,50)};
		adView.setAdSizes(adSizes);
		adView.setAdListener(new AdListener (){
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Hidden at first. Only the Facebook button shows it, and its fallback path or onRestart
		// hides it again.
		mProgressBar.setVisibility(View.GONE);

		btnContinue = (Button) findViewById(R.id.btnContinue);
		btnNWTF = (Button) findViewById(R.id.btnGotoQDMA);
		btnBC = (Button) findViewById(R.id.btnGotoBC);
		btnFB = (Button) findViewById(R.id.btnFB);
		btnTwitter = (Button) findViewById(R.id.btnTwitter);

		btnContinue.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Records when Continue was pressed in ScreenTime, replacing the 0 written by
				// init, before the screen is left.
				Editor edit = SplashScreen.this.prefs_multiprocess.edit();
				edit.putLong("ScreenTime", System.currentTimeMillis());
				edit.commit();
				// Re-read at click time instead of reusing init's value, so a default location
				// saved since init is seen. Null sends the user to SetLocationActivity, any other
				// value to HomeActivity.
				defaultLocation = locationDataBaseAdapter.getDefaultLocation();
				if (defaultLocation == null) {
					Intent i = new Intent(SplashScreen.this.getApplicationContext(),
							SetLocationActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					Intent i = new Intent(SplashScreen.this.getApplicationContext(),
							HomeActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}

			}
		});
		btnNWTF.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(urlNWTF));
				startActivity(i);
			}
		});
		btnBC.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(urlBC));
				startActivity(i);
			}
		});

		btnTwitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If no app handles the twitter: scheme, startActivity throws and the catch opens
				// the web profile instead.
				try	{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=outdoorapp"));
					startActivity(intent);
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/outdoorapp")));
				}
			}
		});

		btnFB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try	{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000"));
					// The spinner is shown while the external app starts and stays visible until
					// onRestart hides it when the user comes back.
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					startActivity(intent);
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/outdoorapp")));
					// On the browser fallback the spinner is hidden right after the launch.
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	@Override
	protected void onStop() {

		// Analytics stop and start are reported together with the activity lifecycle, so tracking
		// follows the period the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();

	}
	@Override
	protected void onStart() {

		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// mProgressBar is null if init never ran, hence the check. Hiding it here clears the
		// spinner left visible by the Facebook button.
		if (mProgressBar!= null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Still null when Play services were unavailable and init was skipped.
		if(locationDataBaseAdapter!=null){
			locationDataBaseAdapter.close();
		}
	}

	/**
	 * Back goes to the device home screen and finishes this activity, instead of returning to any
	 * earlier screen.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);

		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

}
