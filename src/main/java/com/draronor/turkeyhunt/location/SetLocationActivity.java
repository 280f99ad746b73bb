/*
 * Lets the user choose up to five hunting areas on a Google map, name them, and keep them in the
 * database through LocationDBAdapter. A map tap or an address search places one pending marker and
 * circle. Confirming its name sends a location request through the RoboSpice SpiceManager, and the
 * success callback inserts the row and draws the area for good. The first area saved with no
 * earlier weather sync starts a chain of current, daily and 24-hour requests that ends by storing
 * "lastSync". Saved areas are keyed by name in mMarkerList and mCircleList, and markerCount gates
 * every add path.
 */
package com.draronor.turkeyhunt.location;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.draronor.turkeyhunt.weather.accuweather.model.DailyWeather.DailyWeather;
import com.draronor.turkeyhunt.weather.accuweather.model.LocationData;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataCurrent;
import com.draronor.turkeyhunt.weather.accuweather.model.WeatherDataForecast24;
import com.draronor.turkeyhunt.weather.accuweather.request.AWCurrentWeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.AWDailyWeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.AWForecast24WeatherRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.AWLocationRequest;
import com.draronor.turkeyhunt.weather.accuweather.request.MySpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles map taps and marker taps itself. As a LocationListener, its onLocationChanged stores the
 * device position in currentLatLng, which setUpMap prefers over a last-known fix.
 */
public class SetLocationActivity extends Activity implements LocationListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

	// Google Map
	private GoogleMap mMap;

	/**
	 * Stays null until onLocationChanged runs; while it is null, setUpMap falls back to
	 * getMyLocation.
	 */
	private LatLng currentLatLng;
	private LocationManager locationManager;
	private String provider;
	private LinearLayout bottomActionBar;
	private ImageButton btnDelete;
	private ImageButton btnEdit;
	/**
	 * One options object is reused for every pending marker, so its position and title are
	 * overwritten on each tap or search hit.
	 */
	private MarkerOptions map_markerOptions = new MarkerOptions();

	private SharedPreferences prefs;

	/**
	 * Set to the mMarkerList key of the saved marker tapped in onMarkerClick.
	 */
	private String mMarkerId;
	/**
	 * Name of the selected saved area. It is the key used to rename or delete the database row and
	 * to look up its marker and circle, so it must match those keys exactly.
	 */
	private String mMarkerTitle;

	/**
	 * Pending marker and circle from a tap or search. They are always assigned together, which is
	 * why code removes the circle whenever the marker is non-null. They are replaced on each new
	 * placement and removed on cancel, on a failed request, or after a save.
	 */
	private Marker mapClickMarker;
	private Circle mapClickCircle;

	/**
	 * Position of the pending area. The add button and the location-request success callback both
	 * read it, so it must be set before the add dialog can be confirmed.
	 */
	private LatLng selectedLatLng;

	/**
	 * May be null. Rename and delete keep it matched to the application's default by comparing
	 * names without regard to case.
	 */
	private LocationModel defaultLocation;
	private LocationDBAdapter locationDBAdapter;

	private EditText userInput;
	private EditText userInputEdit;

	private Dialog addDialog;
	private Dialog editDialog;
	private Dialog deleteDialog;
	private Dialog noLocationDialog;
	private Dialog afterAddDialog;
	private Dialog noLocation2Dialog;

	private ProgressDialog pdAddLocation;
	private ProgressDialog pdSearchAddr;
	private ProgressDialog pdSetUp;

	private Toast toast;
	private Toast toastError;

	private TextView tvLatLngAdd;
	private TextView tvLatLngEdit;
	private TextView tvLatLngDel;
	private TextView tvTitleDel;
	private TextView tvAfterAddMsg;

	private Button btnDone1;
	private Button btnCancel1;
	private Button btnDone2;
	private Button btnCancel2;
	private Button btnDone3;
	private Button btnCancel3;
	private Button btnStay;

	private MenuItem menuSearch;
	private EditText editsearch;
	/**
	 * Both maps are keyed by area name, so a saved area's marker and circle are found with the
	 * same string that identifies its database row.
	 */
	private HashMap<String, Marker> mMarkerList;
	private HashMap<String, Circle> mCircleList;

	/**
	 * Same blue for both colours, with alpha 200 on the outline and 50 on the fill, so the map
	 * shows through each circle.
	 */
	private int strokeColor = Color.argb(200, 0, 128, 255);
	private int fillColor = Color.argb(50, 0, 128, 255);
	/**
	 * Number of saved areas, capped at 5 by the add button, onMapClick and onMarkerClick. It is
	 * incremented for each database row loaded and for each successful insert, and decremented on
	 * delete.
	 */
	private int markerCount = 0;
	/**
	 * Zoom used when centring on the device position while no areas are saved.
	 */
	private float previousZoomLevel = 14.0f;

	/**
	 * Location key parsed from the location-request result and reused by the chained weather
	 * requests.
	 */
	private int AWKey = 0;
	private LocationData locationData;

	/**
	 * Started in onStart and stopped in onStop, so requests can only be executed between those two
	 * callbacks.
	 */
	private SpiceManager spiceManager = new SpiceManager(MySpiceService.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setlocation);
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		// Holds "lastSync", a millisecond timestamp. A value of 0 means weather has not been
		// fetched yet, or was reset when the last area was deleted.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Obtain the shared Tracker instance.
		HSGlobal application = (HSGlobal) getApplication();
		Tracker mTracker = application.getTracker(HSGlobal.TrackerName.APP_TRACKER);
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		// Force the overflow menu button to show even on devices with a hardware menu key
		try {
			// Sets a private ViewConfiguration flag to false through reflection so the action bar
			// shows its overflow button. Any failure, such as the field not existing, is swallowed
			// and leaves the normal menu behaviour.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}

		// Can be null when no default is set. Every use below checks for this first.
		defaultLocation = ((HSGlobal) this.getApplication()).getDefaultLocation();

		mMarkerList = new HashMap<String, Marker>();
		mCircleList = new HashMap<String, Circle>();

		pdAddLocation = new ProgressDialog(this);
		pdSearchAddr = new ProgressDialog(this);

		pdAddLocation.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// markerCount is still 0 here, so this reads "1 of 5". The add button rebuilds the message
		// before showing the dialog.
		pdAddLocation.setMessage("Setting up hunting area...\n       " + (markerCount + 1) + " of 5");
		pdAddLocation.setCancelable(true);
		
		// Shown only while the first-area weather chain runs. Every listener in that chain cancels
		// it, on success or failure.
		pdSetUp = new ProgressDialog(this);
		pdSetUp.setMessage("Fetching weather data...");
		pdSetUp.setCancelable(true);
		
		pdSearchAddr.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdSearchAddr.setCancelable(true);

		// LocationInfo prompt
		toast = Toast.makeText(this, "Tap the map to select the final location", Toast.LENGTH_LONG);

		// Exception on Address search
		toastError = Toast.makeText(this, " ", Toast.LENGTH_SHORT);

		// open() returns the adapter that is kept. It is closed in onDestroy.
		locationDBAdapter = new LocationDBAdapter(this);
		locationDBAdapter = locationDBAdapter.open();

		btnDelete = (ImageButton) findViewById(R.id.btnDelete);
		// Edit and delete stay disabled until a saved marker is selected in onMarkerClick.
		btnDelete.setEnabled(false);

		btnEdit = (ImageButton) findViewById(R.id.btnEdit);
		btnEdit.setEnabled(false);

		bottomActionBar = (LinearLayout) findViewById(R.id.bottomActionBar);

		// Delete location button listener
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons are disabled while the confirmation is open. Cancelling it turns
				// them back on.
				deleteDialog.show();
				btnDelete.setEnabled(false);
				btnEdit.setEnabled(false);
			}
		});

		// Edit location button listener
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prefills the edit field with the current name, so an unchanged confirm writes
				// the same name back.
				userInputEdit.setText(mMarkerTitle);
				editDialog.show();
				btnDelete.setEnabled(false);
				btnEdit.setEnabled(false);
			}
		});

		// The dialogs must exist before onResume, because setUpMapIfNeeded may show
		// noLocationDialog straight away.
		buildAddDeleteDialog();

	}

	//Add & Delete Dialogs
	private void buildAddDeleteDialog() {

		// Add Location Dialog
		Dialog addPromptView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		// Each dialog uses a full-screen translucent theme with no title. The views are found here
		// and kept in fields so map and marker callbacks can fill them later.
		addPromptView.setContentView(R.layout.addlocation);

		tvLatLngAdd = (TextView) addPromptView.findViewById(R.id.tvLatLng);
		userInput = (EditText) addPromptView.findViewById(R.id.editTextDialogUserInput);

		btnDone1 = (Button) addPromptView.findViewById(R.id.btnAdd);
		btnCancel1 = (Button) addPromptView.findViewById(R.id.btnCancel);

		btnDone1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejects the add at 5 areas and clears the name. A name that is empty after
				// trimming is also rejected. Otherwise only the location request is sent. The row
				// is inserted later, in AccuweatherRequestLocationListener.onRequestSuccess, which
				// reads the name from userInput again, so the field must keep its text until then.
				if (markerCount == 5) {
					Toast.makeText(SetLocationActivity.this, "Maximum of 5 hunting areas reached", Toast.LENGTH_SHORT).show();
					userInput.setText("");
				} else {
					if (userInput.getText().toString().trim().length() > 0) {
						// Uses the current count; with 2 saved areas the message reads "3 of 5".
						pdAddLocation.setMessage("Setting up hunting area...\n       " + (markerCount + 1) + " of 5");
						pdAddLocation.show();
						requestLocation(selectedLatLng.latitude, selectedLatLng.longitude);
						addDialog.cancel();
						btnDelete.setEnabled(true);
						btnEdit.setEnabled(true);
					} else {
						Toast.makeText(SetLocationActivity.this, "Name field is empty", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		btnCancel1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog.cancel();
				btnDelete.setEnabled(false);
				btnEdit.setEnabled(false);
				// Cancelling discards the pending marker and its circle, leaving only saved areas
				// on the map.
				if (mapClickMarker != null) {
					mapClickMarker.remove();
					mapClickCircle.remove();
				}
			}
		});
		
		// Edit Location Dialog
		Dialog editPromptView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		editPromptView.setContentView(R.layout.editlocation);

		tvLatLngEdit = (TextView) editPromptView.findViewById(R.id.tvLatLng);
		userInputEdit = (EditText) editPromptView.findViewById(R.id.editTextDialogUserInput);

		btnDone2 = (Button) editPromptView.findViewById(R.id.btnEdit);
		btnCancel2 = (Button) editPromptView.findViewById(R.id.btnCancel);

		// Edit button listener
		btnDone2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Renaming updates the database first, matched by the old name, and then the
				// marker. Hiding and re-showing the info window makes the new title appear at
				// once. A name another area has renames nothing and keeps the dialog open.
				String newName = userInputEdit.getText().toString().trim();
				if (newName.length() > 0) {
					if (locationDBAdapter.update(mMarkerTitle, newName) == 0) {
						Toast.makeText(SetLocationActivity.this, "Duplicate name", Toast.LENGTH_SHORT).show();
						return;
					}
					mMarkerList.get(mMarkerTitle).hideInfoWindow();
					mMarkerList.get(mMarkerTitle).setTitle(newName);
					mMarkerList.get(mMarkerTitle).showInfoWindow();
					// If the renamed area is the default, the new name is pushed back to the
					// application so later name comparisons still match.
					if (defaultLocation != null && defaultLocation.getName().equalsIgnoreCase(mMarkerTitle)) {
						defaultLocation.setName(newName);
						((HSGlobal) getApplication()).setDefaultLocation(defaultLocation);
					}

					// Moves the marker and its circle to the new key; renaming "Ridge" to "Creek"
					// removes the "Ridge" entries and stores both under "Creek". mMarkerTitle
					// follows the new name.
					Marker m = mMarkerList.get(mMarkerTitle);
					mMarkerList.remove(mMarkerTitle);
					Circle c = mCircleList.remove(mMarkerTitle);
					mMarkerTitle = newName;
					mMarkerList.put(mMarkerTitle, m);
					mCircleList.put(mMarkerTitle, c);
					editDialog.cancel();
					btnDelete.setEnabled(true);
					btnEdit.setEnabled(true);
				} else {
					Toast.makeText(SetLocationActivity.this,
							"Name field is empty", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnCancel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialog.cancel();
				btnDelete.setEnabled(true);
				btnEdit.setEnabled(true);
			}
		});

		// Delete Location Dialog
		Dialog delPromptView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		delPromptView.setContentView(R.layout.deletelocation);

		tvLatLngDel = (TextView) delPromptView.findViewById(R.id.tvLatLng);
		tvTitleDel = (TextView) delPromptView.findViewById(R.id.tvMarker);

		btnDone3 = (Button) delPromptView.findViewById(R.id.btnDelete);
		btnCancel3 = (Button) delPromptView.findViewById(R.id.btnCancel);

		// Delete button listener
		btnDone3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes by name from the database, decreases the count, and removes the marker
				// and circle from both the map and their maps. If this area was the application's
				// default, the default is cleared.
				locationDBAdapter.deleteEntry(mMarkerTitle);
				markerCount--;
				mMarkerList.get(mMarkerTitle).remove();
				mMarkerList.remove(mMarkerTitle);
				mCircleList.get(mMarkerTitle).remove();
				mCircleList.remove(mMarkerTitle);
				if (defaultLocation != null
						&& defaultLocation.getName().equalsIgnoreCase(
						mMarkerTitle)) {
					((HSGlobal) getApplication()).setDefaultLocation(null);
				}

				deleteDialog.cancel();
				bottomActionBar.setVisibility(View.GONE);
				btnDelete.setEnabled(false);
				btnEdit.setEnabled(false);
				
				// we deleted last location and want to request again if we re-add location
				if (markerCount == 0) {
					// With lastSync back at 0, the next area that brings markerCount to 1 runs the
					// weather chain again.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("lastSync", 0);
					editor.commit();
				}
			}
		});

		btnCancel3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.cancel();
				btnDelete.setEnabled(true);
				btnEdit.setEnabled(true);
			}
		});

		// "No Location" dialog
		Dialog noLocationView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		noLocationView.setContentView(R.layout.no_location_alert);

		Button done = (Button) noLocationView.findViewById(R.id.btnOK);

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first notice leads straight into the second, which explains how to add an
				// area.
				noLocationDialog.cancel();
				noLocation2Dialog.show();
			}
		});
		
		// second "No Location" dialog
		Dialog noLocationSecondView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		noLocationSecondView.setContentView(R.layout.no_location_second_alert);

		TextView tvHow2Add = (TextView) noLocationSecondView.findViewById(R.id.tvHow2Add);
		ImageSpan searchImg = new ImageSpan(this, R.drawable.pop_up_search);
		SpannableString text = new SpannableString(getResources().getString(R.string.no_location_second_msg));
		// Replaces the single character at index 103 of the string resource with the search icon.
		// Editing that string's text requires moving these indices to match.
		text.setSpan(searchImg, 103, 104, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tvHow2Add.setText(text, TextView.BufferType.SPANNABLE);

		Button done2 = (Button) noLocationSecondView.findViewById(R.id.btnOK);

		done2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noLocation2Dialog.cancel();
			}
		});

		// "After add location" dialog
		Dialog afterAddView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		afterAddView.setContentView(R.layout.after_add_location_alert);

		tvAfterAddMsg = (TextView) afterAddView.findViewById(R.id.tvAfterAddMsg);

		Button cont = (Button) afterAddView.findViewById(R.id.btnContinue);
		btnStay = (Button) afterAddView.findViewById(R.id.btnStay);

		cont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens HomeActivity without finishing this activity.
				Intent intent = new Intent(SetLocationActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});

		btnStay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the notice so the user can place another area. After the limit is reached
				// the same button is relabelled "OK".
				afterAddDialog.cancel();
			}
		});

		// The listeners above read these fields when clicked, and by then they are set. They are
		// assigned here only after every dialog is built.
		addDialog = addPromptView;
		editDialog = editPromptView;
		deleteDialog = delPromptView;
		noLocationDialog = noLocationView;
		afterAddDialog = afterAddView;
		noLocation2Dialog = noLocationSecondView;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Caches the newest fix. Nothing else happens until setUpMap reads it.
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		currentLatLng = new LatLng(lat, lng);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume and disables edit and delete again, so no earlier selection carries
		// over.
		btnDelete = (ImageButton) findViewById(R.id.btnDelete);
		btnDelete.setEnabled(false);

		btnEdit = (ImageButton) findViewById(R.id.btnEdit);
		btnEdit.setEnabled(false);

		// Also reloads the saved areas from the database and may show the no-location notice.
		setUpMapIfNeeded();

	}

	/*
	 * Creating the search bar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search menu item's action view is an EditText, and its editor action drives the
		// address search.
		getMenuInflater().inflate(R.menu.setlocation_menu, menu);

		// Get the search action menu item
		menuSearch = menu.findItem(R.id.menu_search);

		// Get the search field from the action menu item
		editsearch = (EditText) menu.findItem(R.id.menu_search).getActionView();
		editsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action triggers a lookup. An empty query is ignored.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					String text = editsearch.getText().toString()
							.toLowerCase(Locale.getDefault());
					if (text != null && !text.equals("")) {
						// Geocoding runs in doInBackground, off the UI thread. Its result is kept
						// in addr, and onPostExecute applies it to the map on the UI thread.
						new AsyncTask<Void, Void, Void>() {
							LatLng addr;

							@Override
							protected void onPreExecute() {
								pdSearchAddr.show();
							}

							@Override
							protected Void doInBackground(Void... params) {
								// Returns null when nothing matches or every lookup fails, and
								// onPostExecute then shows toastError.
								String text = editsearch.getText().toString()
										.toLowerCase(Locale.getDefault());
								addr = getLocationfromAddress(text);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								if (pdSearchAddr != null
										&& pdSearchAddr.isShowing()) {
									pdSearchAddr.dismiss();
								}

								// On a hit, the camera jumps to zoom 15, then animates to 15 over
								// 2000 ms. A pending marker and circle are placed as in
								// onMapClick, but the add dialog stays closed. The toast asks for
								// a tap, which reaches onMapClick or onMarkerClick, and both open
								// it.
								if (addr != null) {
									mMap.moveCamera(CameraUpdateFactory
											.newLatLngZoom(addr, 15));
									editsearch.setText("");
									
									mMap
									.animateCamera(
											CameraUpdateFactory.zoomTo(15),
											2000, null);
									
									selectedLatLng = addr;

									map_markerOptions.position(addr);
									map_markerOptions.title("Set location");

									if (mapClickMarker != null) {
										mapClickMarker.remove();
										mapClickCircle.remove();
									}
									mapClickMarker = mMap.addMarker(map_markerOptions);
									mapClickCircle = mMap
											.addCircle(new CircleOptions()
													.center(selectedLatLng)
													.radius(3218.0)
													.strokeColor(strokeColor)
													.strokeWidth(1.0f)
													.fillColor(fillColor));
									
									btnDelete.setEnabled(false);
									btnEdit.setEnabled(false);
									
									toast.show();
								} else {
									toastError.show();
								}
							}
						}.execute((Void[]) null);
					}
				}
				// Returning false lets the editor's default handling of the action run as well.
				return false;
			}
		});

		menuSearch
				.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Collapsing the search clears its text and focus and hides the edit and
						// delete bar.
						bottomActionBar.setVisibility(View.GONE);
						editsearch.setText("");
						editsearch.clearFocus();

						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						bottomActionBar.setVisibility(View.GONE);
						editsearch.requestFocus();

						// Expanding forces the soft keyboard open so the user can type straight
						// away.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
								0);

						return true;
					}
				});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes to HomeActivity with CLEAR_TOP and NEW_TASK only when an area exists;
		// otherwise the no-location notice appears and the user stays here. The other items switch
		// the map type.
		switch (item.getItemId()) {
		// app icon in action bar clicked; go home
		case android.R.id.home:
			// Check for hunt area stored
			if (markerCount > 0) {
				Intent parentActivityIntent = new Intent(this, HomeActivity.class);
				parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);				
				startActivity(parentActivityIntent);
			}
			else {
				noLocationDialog.show();
			}
			break;

			// Show satellite map
			case R.id.menu_satellite:
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;

			// Show hybrid map
			case R.id.menu_hybrid:
				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;

			// Show terrain map
			case R.id.menu_terrain:
				mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;

			// Show normal map
			case R.id.menu_normal:
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;

		}

		// Every case falls through to the superclass, which receives the same item.
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Function to load data from db and other data processing
	 */
	private void setUpMap() {

		// Load saved locations from db and display on the map
		List<LocationModel> locations = locationDBAdapter.getAllLocations();
		// The camera depends on how many areas are saved. With more than one, it fits their bounds
		// into a box half the screen's width and height with no padding; on a 1080x1920 display
		// that box is 540x960. With one area it zooms to 12 on it. With none it tries
		// currentLatLng, then the last known fix, then a fixed point at zoom 3.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (locations.size() > 1) {
			for (LocationModel l : locations) {
				LatLng tempLatLng = new LatLng(l.getLatitude(), l.getLongitude());
				builder.include(tempLatLng);
			}
			LatLngBounds latlngBound = builder.build();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			CameraUpdate center = CameraUpdateFactory
			    .newLatLngBounds(latlngBound, width / 2, height / 2, 0); 
			mMap.moveCamera(center);
			
		} else if (locations.size() == 1) {
			LocationModel l = locations.get(0);
			LatLng tempLatLng = new LatLng(l.getLatitude(), l.getLongitude());
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(tempLatLng)
					.zoom(12)
					.build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} else {
			if (currentLatLng != null) {			
				CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(currentLatLng)
					.zoom(previousZoomLevel)
					.build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			} else {
				
				Location loc = getMyLocation();
				// The device position is used only when some provider has a last-known fix.
				if (null != loc) {
					LatLng tempLatLng = new LatLng(getMyLocation().getLatitude(),
							getMyLocation().getLongitude());
					
					CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(tempLatLng)
						.zoom(previousZoomLevel)
						.build();
					mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				} else {
					
					//US location
					LatLng tempLatLng = new LatLng(41.08, -96.39);
					CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(tempLatLng)
						.zoom(3)
						.build();
					mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				}
			}
		}
		
		// Turns on the my-location layer after the camera has been set.
		mMap.setMyLocationEnabled(true);
	}

	/*
	 * Function to build the map.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the MapFragment.
			mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.setlocation_map)).getMap();

			// Show hybrid map by default
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

			// Map listener
			mMap.setOnMapClickListener(this);
			// These listeners are registered only once, when the map is first obtained.
			mMap.setOnMarkerClickListener(this);

			// Disable "Zoom buttons" on Map
			mMap.getUiSettings().setZoomControlsEnabled(false);
		}

		// Reads every row on each call. When there are none, the no-location notice appears.
		List<LocationModel> locations = locationDBAdapter.getAllLocations();
		if (locations.size() == 0) {
			noLocationDialog.show();
		}
		
		// The markers and circles of an earlier call come off first; then each saved row gets a
		// marker and a circle keyed by its name, and markerCount goes up by one for each.
		for (Marker m : mMarkerList.values()) m.remove();
		for (Circle c : mCircleList.values()) c.remove();
		mMarkerList.clear();
		mCircleList.clear();
		markerCount = 0;
		for (LocationModel l : locations) {
			markerCount++;
			LatLng tempLatLng = new LatLng(l.getLatitude(), l.getLongitude());

			mMarkerList.put(
					l.getName(),
					mMap.addMarker(new MarkerOptions()
							.title(l.getName())
							.position(tempLatLng)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_measurement))));

			mCircleList
					.put(l.getName(),
							mMap.addCircle(new CircleOptions()
									.center(tempLatLng)
									.radius(3218.0)
									.strokeColor(strokeColor)
									.strokeWidth(1.0f)
									.fillColor(fillColor)));

		}

		// setUpMap runs only once a map is available.
		if (mMap != null) {
			setUpMap();
		}
	}

	void setUpLocations() {

	}

	/*
	 * Find LatLng from City/State name
	 */
	private LatLng getLocationfromAddress(String address) {
		// Runs on the search task's background thread, which allows the network fallback below.
		Double lat, lon;
		LatLng latLng;

		// Asks the platform geocoder for up to 5 matches and uses the first. A null or empty list
		// gives null. On IOException it sets the error toast text and tries
		// getLocationFromString. Any exception from that leaves the result null.
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		try {
			// A list of Address objects for the Place
			List<Address> addresses = geocoder.getFromLocationName(address, 5);
			if (addresses != null && addresses.size() > 0) {
				lat = addresses.get(0).getLatitude();
				lon = addresses.get(0).getLongitude();

				latLng = new LatLng(lat, lon);

			} else {
				latLng = null;
			}
		} catch (IOException e) {
			toastError.setText("Service not available.");
			latLng = null;
			try {
				latLng = getLocationFromString(address);
			} catch (Exception e1) {
				// Ignore
			}
		}

		return latLng;
	}

	@Override
	protected void onStop() {
		// stop all requests and go into idle
		spiceManager.shouldStop();
	    
		// Stops the SpiceManager and reports the stop to analytics. onStart undoes both.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() 
	{
		// start the service. From here on you can make request 
	  spiceManager.start(this);

	  // The SpiceManager must be started before any request call in this activity.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart(); 
	}

	public static LatLng getLocationFromString(final String address)
			throws JSONException, URISyntaxException, MalformedURLException {
		// The raw address goes straight into the query. The seven-argument URI constructor then
		// quotes characters that are illegal in a URI, so "des moines" is sent as "des%20moines".
		URL url = new URL("http://maps.google.com/maps/api/geocode/json?address=" + address + "&ka&sensor=false");
		URI uri = new URI(url.getProtocol(), url.getUserInfo(), 
		url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
		url = uri.toURL();
		
		
        final HttpGet get = new HttpGet(url.toURI());
        final HttpClient client = new DefaultHttpClient();
        final StringBuilder stringBuilder = new StringBuilder();

        try {
            // Network errors are swallowed and leave the builder empty. The JSON parse below then
            // throws JSONException, which reaches the caller.
            final HttpResponse response = client.execute(get);
            final HttpEntity entity = response.getEntity();
            final InputStream stream = entity.getContent();
            int b;

            // Reads one byte at a time and appends each byte as one char.
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
            stream.close();
        } catch (final ClientProtocolException e) {
        } catch (final IOException e) {
        } finally {
            // Closes the client's connections, on success or error.
            client.getConnectionManager().shutdown();
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject = new JSONObject(stringBuilder.toString());
        
        // Takes the first entry of "results", at path geometry.location. An empty array makes
        // getJSONObject(0) throw.
        final double lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
            .getJSONObject("geometry").getJSONObject("location")
            .getDouble("lng");

        final double lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
            .getJSONObject("geometry").getJSONObject("location")
            .getDouble("lat");

        return new LatLng(lat, lng);
    }

	/*
	 * return the user's last known location
	 */
	private Location getMyLocation() {
		// Get location from GPS if it's available
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Tries the GPS provider's last fix first. If there is none, it asks for the best enabled
		// provider for coarse accuracy. It returns null when no provider has a fix.
		Location myLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// Location wasn't found, check the next most accurate place for the
		// current location
		if (myLocation == null) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);

			// Finds a provider that matches the criteria
			String provider = lm.getBestProvider(criteria, true);

			// Use the provider to get the last known location
			if (provider != null) {
				myLocation = lm.getLastKnownLocation(provider);
			}

		}

		return myLocation;
	}

	@Override
	// Unused
	public void onProviderDisabled(String provider) {

		// Only shows a toast naming the provider.
		Toast.makeText(this, "Disabled provider " + provider,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(this, "Enabled new provider " + provider,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	// Unused
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// A marker stored in mMarkerList is a saved area; any other marker is the pending one. For
		// a saved area, the bar is shown, its key and title are recorded, and the edit and delete
		// dialogs are filled. Coordinates show to three decimals, so 41.0812 becomes "41.081".
		if (mMarkerList.containsValue(marker)) {
			// Location selected
			bottomActionBar.setVisibility(View.VISIBLE);

			for (Map.Entry<String, Marker> entry : mMarkerList.entrySet()) {
				if (marker.equals(entry.getValue())) {
					// set selected marker ID
					mMarkerId = entry.getKey();
					break;
				}
			}

			marker.showInfoWindow();
			mMarkerTitle = marker.getTitle();

			userInputEdit.setText(mMarkerTitle);
			tvTitleDel.setText(mMarkerTitle);
			// set textview message
			tvLatLngEdit.setText("Lat, Long: "
					+ String.format("%.3f, %.3f", marker.getPosition().latitude,
							marker.getPosition().longitude));
			tvLatLngDel.setText("Lat, Long: "
					+ String.format("%.3f, %.3f", marker.getPosition().latitude,
							marker.getPosition().longitude));

			// remove selected marker if exists
			if (mapClickMarker != null) {
				// Selecting a saved area discards any pending placement.
				mapClickMarker.remove();
				mapClickCircle.remove();
			}

			btnDelete.setEnabled(true);
			btnEdit.setEnabled(true);

		} else {
			// Location not selected
			if (markerCount < 5) {
				// Tapping the pending marker opens the add dialog for its position. At exactly 5
				// areas the limit notice appears instead. Above 5, nothing happens.
				selectedLatLng = marker.getPosition();
				mapClickMarker = marker;

				tvLatLngAdd.setText("Lat, Long: "
						+ String.format("%.3f, %.3f", marker.getPosition().latitude,
								marker.getPosition().longitude));
				addDialog.show();
			} else {
				if (markerCount == 5) {
					StringBuilder msg = new StringBuilder();
					msg.append("You have reached the maximum number of hunt areas.")
					.append(" You must delete a hunt area before you can add a new one.");

					tvAfterAddMsg.setText(msg.toString());


					btnStay.setText("OK");

					afterAddDialog.show();
				}
			}
		}

		// Returning true consumes the tap, so the map does not centre on the marker or open an
		// info window by itself.
		return true;
	}

	@Override
	public void onMapClick(LatLng point) {
		// With fewer than 5 areas, replaces the pending marker and circle at the tapped point,
		// disables edit and delete, and opens the add dialog. At exactly 5 it reuses the after-add
		// dialog as a limit notice with its button labelled "OK". Above 5, nothing happens.
		bottomActionBar.setVisibility(View.GONE);

		if (markerCount < 5) {
			selectedLatLng = point;

			map_markerOptions.position(point);
			map_markerOptions.title("Set location");

			if (mapClickMarker != null) {
				mapClickMarker.remove();
				mapClickCircle.remove();
			}
			mapClickMarker = mMap.addMarker(map_markerOptions);
			mapClickCircle = mMap.addCircle(new CircleOptions()
					.center(selectedLatLng)
					.radius(3218.0)
					.strokeColor(strokeColor)
					.strokeWidth(1.0f)
					.fillColor(fillColor));
			
			btnDelete.setEnabled(false);
			btnEdit.setEnabled(false);

			tvLatLngAdd.setText("Lat, Long: "
					+ String.format("%.3f, %.3f", point.latitude,
							point.longitude));

			addDialog.show();
		} else {
			if (markerCount == 5) {
				StringBuilder msg = new StringBuilder();
				msg.append("You have reached the maximum number of hunt areas.")
				.append(" You must delete a hunt area before you can add a new one.");

				tvAfterAddMsg.setText(msg.toString());

				btnStay.setText("OK");

				afterAddDialog.show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database adapter that was opened in onCreate.
		super.onDestroy();

		// Free memory
		locationDBAdapter.close();
	}

	@Override
	public void onBackPressed() {
		// With saved areas, it opens HomeActivity and lets the superclass finish this activity.
		// With none, it asks whether to quit.
		List<LocationModel> locations = locationDBAdapter.getAllLocations();
		if (locations.size() > 0) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);

			super.onBackPressed();
		} else {
			// Quit the app
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Do you want to exit?")
					.setCancelable(false)
					.setPositiveButton("Quit",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// "Quit" launches the home screen rather than finishing this
									// activity.
									Intent intent = new Intent(Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_HOME);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancel
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		// After recreation, attaches new listeners to any request of each result type that is
		// still pending, so late results reach this instance.
		spiceManager.addListenerIfPending(LocationData.class, null, new AccuweatherRequestLocationListener());
		spiceManager.addListenerIfPending(DailyWeather.class, null, new AWDailyWeatherRequestListener());
	  spiceManager.addListenerIfPending(WeatherDataCurrent[].class, null, new AccuweatherRequestCurrentListener());
	  spiceManager.addListenerIfPending(WeatherDataForecast24[].class, null, new AccuweatherRequestForecast24Listener());
	  super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Request the location key for the given coordinates
	 */
	public void requestLocation(double lat, double lon)
	{
		// Cache lifetime is 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms, or three days. The result
		// arrives in AccuweatherRequestLocationListener.
		AWLocationRequest request = new AWLocationRequest(lat, lon);
		spiceManager.execute(request, request.getCacheKey(), 1000L * 60 * 60 * 24 * 3, new AccuweatherRequestLocationListener());
	}
	
	/**
	 * Get request weather results
	 * @param locationKey
	 */
	public void requestForecast(int locationKey)
	{
		// Last step of the first-sync chain, also cached for three days.
		AWForecast24WeatherRequest request = new AWForecast24WeatherRequest(locationKey);
		spiceManager.execute(request, request.getCacheKey(), 1000L * 60 * 60 * 24 * 3, new AccuweatherRequestForecast24Listener());
	}
	
	private void requestCurrent(int locationKey) {
		// First step of the weather chain. Its cache lifetime is 3,600,000 ms, one hour.
		AWCurrentWeatherRequest request = new AWCurrentWeatherRequest(locationKey);
		spiceManager.execute(request, request.getCacheKey(), 1000L * 60 * 60, new AccuweatherRequestCurrentListener());
	}

	private void requestDaily(int locationKey) {
		// Second step, cached for 432,000,000 ms, or five days.
		AWDailyWeatherRequest request = new AWDailyWeatherRequest(locationKey);
		spiceManager.execute(request, request.getCacheKey(), 1000L * 60 * 60 * 24 * 5, new AWDailyWeatherRequestListener());
	}

	//Listener
	private final class AccuweatherRequestLocationListener implements 
		RequestListener<LocationData> 
	{
		@Override
		public void onRequestFailure(SpiceException spiceException) 
		{
			// On failure, undoes the pending placement and clears the name, so the user must tap
			// and name the area again.
			Toast.makeText(SetLocationActivity.this, "Error: Server not available", Toast.LENGTH_SHORT).show();
			pdAddLocation.cancel();
			if (mapClickMarker != null) {
				mapClickMarker.remove();
				mapClickCircle.remove();
			}
			userInput.setText("");
			bottomActionBar.setVisibility(View.GONE);
		}

		@Override
		public void onRequestSuccess(LocationData result) 
		{			
			locationData = result;
			// The key is parsed as an int and kept in AWKey for the weather requests that may
			// follow.
			AWKey = Integer.parseInt(locationData.getKey());
			
			String name = userInput.getText().toString();
			// Coordinates are stored as floats. An insert result of -1 is treated as a duplicate
			// name.
			long id = locationDBAdapter.insertEntry(AWKey, (float) selectedLatLng.latitude, (float) selectedLatLng.longitude, name, 0);
		
			if (id != -1) {
				mMarkerList.put(
						name,
						mMap.addMarker(new MarkerOptions()
								.title(name)
								.position(selectedLatLng)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_measurement))));
				mCircleList
						.put(name,
								mMap.addCircle(new CircleOptions()
								.center(selectedLatLng)
								.radius(3218.0)
								.strokeColor(strokeColor)
								.strokeWidth(1.0f)
										.fillColor(fillColor)));
				// Centres on the new area at zoom 12 once its marker and circle are stored.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 12));
				markerCount++;
				userInput.setText("");
				if (mapClickMarker != null) {
					mapClickMarker.remove();
					mapClickCircle.remove();
				}
				
				pdAddLocation.cancel();
				
				StringBuilder msg = new StringBuilder();
				
				// lastSync below 1 means weather was never fetched, or was reset when every area
				// was deleted.
				long millis = prefs.getLong("lastSync", 0);
				
				// First hunt area and no weather synced yet: fetch weather data first
				if (markerCount == 1 && millis < 1) {
					// The first area with no sync starts the current, daily and forecast chain.
					// The forecast success shows the after-add dialog, so it is not shown below.
					// With markerCount 1 and lastSync 0 the dialog waits; with markerCount 2 it
					// opens at once.
					pdSetUp.show();
					
					requestCurrent(AWKey);
				}
				
				// After the third area, the text reads "(3 of 5)" and the stay button becomes
				// "Add". At 5 it explains the limit and reads "OK".
				if (markerCount < 5) {
					msg.append("\n\tCongratulations! You have set up a hunt area (")
					.append(markerCount)
					.append(" of 5). Would you like to add another hunt area or continue to the app?")
					.append(" You can always add/delete/edit areas from the main menu screen.\n");

					btnStay.setText("Add");
				}
				else if (markerCount == 5) {
					msg.append("\n\tYou have reached the maximum number of hunt areas.")
					.append(" You must delete a hunt area before you can add a new one.\n");

					btnStay.setText("OK");
				}
				
				tvAfterAddMsg.setText(msg.toString());
				
				// Shows the dialog right away in every case except the one that started the
				// weather chain.
				if (markerCount != 1 || millis >= 1) {
					afterAddDialog.show();
				}
								
				bottomActionBar.setVisibility(View.GONE);				
			} else {
				// don't increase count
				userInput.setText("");

				if (mapClickMarker != null) {
					mapClickMarker.remove();
					mapClickCircle.remove();
				}

				pdAddLocation.cancel();
				// Clears the name and removes the pending marker, so the count stays the same.
				Toast.makeText(getApplicationContext(),	"Duplicate name", Toast.LENGTH_SHORT).show();
				bottomActionBar.setVisibility(View.GONE);
			}
		}
	}
	
	private final class AWDailyWeatherRequestListener implements 
	RequestListener<DailyWeather> 
	{
		@Override
		public void onRequestFailure(SpiceException spiceException) 
		{
			// Any failure in the chain closes the progress dialog without showing the after-add
			// dialog, and lastSync stays unchanged.
			pdSetUp.cancel();
		}
		
		@Override
		public void onRequestSuccess(DailyWeather result) 
		{
			// Daily success moves on to the 24-hour forecast, using the same AWKey.
			requestForecast(AWKey);
		}
	}
	
	private final class AccuweatherRequestCurrentListener implements 
		RequestListener<WeatherDataCurrent[]> 
	{
		@Override
		public void onRequestFailure(SpiceException spiceException) 
		{
			pdSetUp.cancel();
		}
		
		@Override
		public void onRequestSuccess(WeatherDataCurrent[] result) 
		{
			// Current-weather success moves on to the daily request.
			requestDaily(AWKey);
		}
	}
	
	private final class AccuweatherRequestForecast24Listener implements 
	RequestListener<WeatherDataForecast24[]> 
	{
		@Override
		public void onRequestFailure(SpiceException spiceException) 
		{
			pdSetUp.cancel();
		}
		
		@Override
		public void onRequestSuccess(WeatherDataForecast24[] result) 
		{
			Calendar c = Calendar.getInstance();
			
			
			SharedPreferences.Editor editor = prefs.edit();
			// Stores the current time in epoch milliseconds, so later first-area adds skip the
			// chain.
			editor.putLong("lastSync", c.getTime().getTime());
			editor.commit();			
			
			pdSetUp.cancel();
			
			// Shows the after-add dialog that was held back while the chain ran.
			afterAddDialog.show();
		}
	}
}
