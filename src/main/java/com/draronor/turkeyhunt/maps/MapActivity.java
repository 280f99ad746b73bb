/*
 * The scouting map. It opens on the app's default hunting area with the area's circle and the
 * scouting icons saved for it in MarkerDBAdapter (keyed by the area's AccuWeather location key).
 * The menu switches between three modes (HSGlobal.HUNTZONE: look only, ADDICON: a map tap places an
 * icon, MEASURE: map taps build a path whose length is shown in yards), filters the icons by type
 * and creation time, shows all of them again, and changes the hunting area. A tap on a saved icon
 * offers to rename or delete it. The zoom is kept in HSGlobal between visits.
 */
package com.draronor.turkeyhunt.maps;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.draronor.turkeyhunt.HSGlobal;
import com.draronor.turkeyhunt.HomeActivity;
import com.draronor.turkeyhunt.R;
import com.draronor.turkeyhunt.location.SetLocationActivity;
import com.draronor.turkeyhunt.location.sqlite.LocationDBAdapter;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;
import com.draronor.turkeyhunt.maps.sqlite.MapMarker;
import com.draronor.turkeyhunt.maps.sqlite.MarkerDBAdapter;
import com.draronor.turkeyhunt.tips.HelpDialogs;
import com.draronor.turkeyhunt.utils.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MapActivity extends Activity implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

	/**
	 * Number of icon types in MarkerIconLkp; types run from 1 to ICON_COUNT.
	 */
	private static final int ICON_COUNT = 36;

	/**
	 * Metres to yards.
	 */
	private static final double YARDS_PER_METRE = 1.0936133;

	// Google Map
	private GoogleMap mMap;

	/**
	 * The hunting area shown. Its location key is the LOCATION_ID of its icons in MarkerDBAdapter.
	 */
	private LocationModel defaultLocation;
	private LocationDBAdapter locationDBAdapter;
	private MarkerDBAdapter markerDBAdapter;

	/**
	 * Saved icons on the map, each with the row it was drawn from. The area's own marker is not in
	 * it, so a marker tap can tell the two apart.
	 */
	private HashMap<Marker, MapMarker> mMarkerList = new HashMap<Marker, MapMarker>();

	/**
	 * HSGlobal.HUNTZONE, ADDICON or MEASURE.
	 */
	private int mode = HSGlobal.HUNTZONE;

	// Measure mode: the tapped points, the line through them and the distance label
	private ArrayList<LatLng> measurePoints = new ArrayList<LatLng>();
	private Polyline measureLine;
	private TextView tvDistance;

	/**
	 * Filter chosen in the filter dialogs. While filtered is true, only icons of filterTypes are
	 * drawn (all types when it is empty), and those whose type can be filtered by time only when
	 * created within [filterFrom, filterTo].
	 */
	private boolean filtered = false;
	private int[] filterTypes = new int[0];
	private long filterFrom;
	private long filterTo;

	/**
	 * Same blue as the set-location screen, alpha 200 on the outline and 50 on the fill.
	 */
	private int strokeColor = Color.argb(200, 0, 128, 255);
	private int fillColor = Color.argb(50, 0, 128, 255);

	/**
	 * Called with the text of a description dialog once it is not empty.
	 */
	private interface DescriptionListener {
		void onDescription(String description);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		// Obtain the shared Tracker instance.
		Tracker tracker = ((HSGlobal) getApplication())
				.getTracker(HSGlobal.TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.AppViewBuilder().build());

		// Counts this screen for the interstitial tiers, as the other feature screens do.
		SharedPreferences prefs_mp = getSharedPreferences("sync_file", Context.MODE_MULTI_PROCESS);
		int playcounter = prefs_mp.getInt("ScreenClick", 0);
		SharedPreferences.Editor stateEditor_mp = prefs_mp.edit();
		playcounter = playcounter + 1;
		stateEditor_mp.putInt("ScreenClick", playcounter);
		stateEditor_mp.commit();

		tvDistance = (TextView) findViewById(R.id.tvDistance);

		locationDBAdapter = new LocationDBAdapter(this);
		locationDBAdapter = locationDBAdapter.open();
		markerDBAdapter = new MarkerDBAdapter(this);
		markerDBAdapter = markerDBAdapter.open();

		// The app's default area, or the first saved one when none is chosen yet.
		defaultLocation = ((HSGlobal) getApplication()).getDefaultLocation();
		if (defaultLocation == null) {
			defaultLocation = locationDBAdapter.getDefaultLocation();
		}
		if (defaultLocation == null) {
			Toast.makeText(this, "No Hunting Area set", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		// Show hybrid map by default
		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		mMap.setOnMapClickListener(this);
		mMap.setOnMarkerClickListener(this);
		mMap.getUiSettings().setZoomControlsEnabled(false);

		// Zoom kept from the last visit; 0 means this is the first one.
		float zoom = ((HSGlobal) getApplication()).getSetLocationZoom();
		if (zoom == 0) {
			zoom = 14.0f;
		}
		setUpMap(zoom);

		// getMap may return null, in which case no help dialog appears.
		Dialog help = HelpDialogs.getMap(this);
		if (help != null) {
			help.show();
		}

		// Home may ask for a starting mode; anything else starts in hunt zone mode.
		int page = getIntent().getIntExtra("page", HSGlobal.HUNTZONE);
		if (page == HSGlobal.ADDICON || page == HSGlobal.MEASURE) {
			setMode(page);
		} else {
			setMode(HSGlobal.HUNTZONE);
		}
	}

	/*
	 * Draws the default area (marker and circle) and its icons, and centres on it at the given
	 * zoom. Anything drawn before, measured points included, is cleared first.
	 */
	private void setUpMap(float zoom) {
		clearMeasure();
		mMap.clear();
		mMarkerList.clear();

		LatLng area = new LatLng(defaultLocation.getLatitude(), defaultLocation.getLongitude());
		mMap.addMarker(new MarkerOptions()
				.title(defaultLocation.getName())
				.position(area)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_measurement)));
		mMap.addCircle(new CircleOptions()
				.center(area)
				.radius(3218.0)
				.strokeColor(strokeColor)
				.strokeWidth(1.0f)
				.fillColor(fillColor));
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(area, zoom));

		drawMarkers();
	}

	/*
	 * Replaces the icons on the map with the area's saved ones, filtered when a filter is set.
	 */
	private void drawMarkers() {
		for (Marker m : mMarkerList.keySet()) {
			m.remove();
		}
		mMarkerList.clear();

		int locationKey = defaultLocation.getLocationKey();
		ArrayList<MapMarker> markers;
		if (filtered) {
			markers = markerDBAdapter.getFilteredMarkers(filterTypes, locationKey, filterFrom, filterTo);
		} else {
			markers = markerDBAdapter.getAllMarkers(locationKey);
		}

		for (MapMarker m : markers) {
			addMapMarker(m);
		}
	}

	/*
	 * Draws one saved icon with its type's drawable and its description as title.
	 */
	private void addMapMarker(MapMarker m) {
		Marker marker = mMap.addMarker(new MarkerOptions()
				.title(m.getName())
				.position(new LatLng(m.getLatitude(), m.getLongitude()))
				.icon(BitmapDescriptorFactory.fromResource(
						MarkerIconLkp.getResourceFromIconType(m.getType()))));
		mMarkerList.put(marker, m);
	}

	/*
	 * Switches mode. Leaving measure mode clears the measured points; entering add icon or measure
	 * mode shows that mode's help.
	 */
	private void setMode(int newMode) {
		if (mode == HSGlobal.MEASURE && newMode != HSGlobal.MEASURE) {
			clearMeasure();
			tvDistance.setVisibility(View.GONE);
		}
		mode = newMode;

		Dialog help = null;
		if (mode == HSGlobal.ADDICON) {
			getActionBar().setSubtitle("Add icon: tap the map");
			help = HelpDialogs.getAddIcon(this);
		} else if (mode == HSGlobal.MEASURE) {
			getActionBar().setSubtitle("Measure: tap the map");
			clearMeasure();
			tvDistance.setVisibility(View.VISIBLE);
			help = HelpDialogs.getMeasure(this);
		} else {
			getActionBar().setSubtitle("Hunt zone");
		}
		if (help != null) {
			help.show();
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		if (mode == HSGlobal.ADDICON) {
			showIconDialog(point);
		} else if (mode == HSGlobal.MEASURE) {
			addMeasurePoint(point);
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		final MapMarker m = mMarkerList.get(marker);
		if (m == null) {
			// The area's own marker
			marker.showInfoWindow();
			return true;
		}

		marker.showInfoWindow();
		new AlertDialog.Builder(this)
				.setTitle(marker.getTitle())
				.setItems(new String[] { "Rename", "Delete" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									showDescriptionDialog("Rename icon", m.getName(),
											new DescriptionListener() {
												public void onDescription(String description) {
													markerDBAdapter.update(String.valueOf(m.getId()),
															description, String.valueOf(m.getType()));
													m.setName(description);
													marker.hideInfoWindow();
													marker.setTitle(description);
													marker.showInfoWindow();
												}
											});
								} else {
									markerDBAdapter.deleteEntry(String.valueOf(m.getId()));
									mMarkerList.remove(marker);
									marker.remove();
								}
							}
						})
				.setNegativeButton("Cancel", null)
				.show();
		return true;
	}

	/*
	 * Offers the 36 icons, each with its picture and name, for an icon at point; then asks for its
	 * description, stores it and draws it.
	 */
	private void showIconDialog(final LatLng point) {
		String[] names = new String[ICON_COUNT];
		for (int i = 0; i < ICON_COUNT; i++) {
			names[i] = MarkerIconLkp.getNameFromResource(MarkerIconLkp.getResourceFromIconType(i + 1));
		}
		final int iconSize = (int) (48 * getResources().getDisplayMetrics().density);

		// Row i shows type i + 1.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, android.R.id.text1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				Drawable icon = getResources().getDrawable(
						MarkerIconLkp.getResourceFromIconType(position + 1));
				icon.setBounds(0, 0, iconSize, iconSize);
				tv.setCompoundDrawables(icon, null, null, null);
				tv.setCompoundDrawablePadding(iconSize / 4);
				return tv;
			}
		};

		new AlertDialog.Builder(this)
				.setTitle("Choose an icon")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final int type = which + 1;
						showDescriptionDialog("Icon description", "", new DescriptionListener() {
							public void onDescription(String description) {
								markerDBAdapter.insertEntry(defaultLocation.getLocationKey(),
										point.latitude, point.longitude, type, description,
										MarkerIconLkp.canFilterByTime(type));

								MapMarker m = new MapMarker();
								m.setId(markerDBAdapter.getMaxId());
								m.setLatitude(point.latitude);
								m.setLongitude(point.longitude);
								m.setType(type);
								m.setName(description);
								m.setTimeCreated(System.currentTimeMillis());
								addMapMarker(m);
							}
						});
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	/*
	 * Asks for a description. An empty one is refused with a toast and the dialog stays open.
	 */
	private void showDescriptionDialog(String title, String text, final DescriptionListener listener) {
		final EditText input = new EditText(this);
		input.setSingleLine(true);
		input.setText(text);

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(input)
				.setPositiveButton("OK", null)
				.setNegativeButton("Cancel", null)
				.create();
		dialog.show();

		// Set after show, so an empty description does not close the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String description = input.getText().toString().trim();
				if (description.length() > 0) {
					dialog.dismiss();
					listener.onDescription(description);
				} else {
					Toast.makeText(MapActivity.this,
							"Description field is empty", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/*
	 * Adds a measured point, redraws the line through all of them and shows its length in yards.
	 */
	private void addMeasurePoint(LatLng point) {
		measurePoints.add(point);
		if (measureLine != null) {
			measureLine.remove();
		}
		measureLine = mMap.addPolyline(new PolylineOptions()
				.add(measurePoints.toArray(new LatLng[measurePoints.size()]))
				.color(Color.RED)
				.width(5.0f));

		double metres = 0;
		float[] results = new float[1];
		for (int i = 1; i < measurePoints.size(); i++) {
			LatLng a = measurePoints.get(i - 1);
			LatLng b = measurePoints.get(i);
			Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
			metres += results[0];
		}
		tvDistance.setText(String.format("Distance: %.1f yards", metres * YARDS_PER_METRE));
	}

	private void clearMeasure() {
		measurePoints.clear();
		if (measureLine != null) {
			measureLine.remove();
			measureLine = null;
		}
		tvDistance.setText(String.format("Distance: %.1f yards", 0.0));
	}

	/*
	 * Filter: icon types first, then the start and the end of the time window.
	 */
	private void showFilterDialog() {
		final String[] names = new String[ICON_COUNT];
		final boolean[] checked = new boolean[ICON_COUNT];
		for (int i = 0; i < ICON_COUNT; i++) {
			names[i] = MarkerIconLkp.getNameFromResource(MarkerIconLkp.getResourceFromIconType(i + 1));
		}

		new AlertDialog.Builder(this)
				.setTitle("Show icons")
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton("Next", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// No type picked means every type.
						ArrayList<Integer> types = new ArrayList<Integer>();
						for (int i = 0; i < ICON_COUNT; i++) {
							if (checked[i]) {
								types.add(i + 1);
							}
						}
						final int[] pickedTypes = new int[types.size()];
						for (int i = 0; i < pickedTypes.length; i++) {
							pickedTypes[i] = types.get(i);
						}
						showFilterDates(pickedTypes);
					}
				})
				.setNegativeButton("Cancel", null)
				.show();

		// Shown last so it lies on top of the filter dialog.
		Dialog help = HelpDialogs.getFilter(this);
		if (help != null) {
			help.show();
		}
	}

	private void showFilterDates(final int[] types) {
		Toast.makeText(this, "Choose the start date and time", Toast.LENGTH_SHORT).show();
		new DatePickerDialog(this, Calendar.getInstance(), new DatePickerDialog.DatePickerListner() {
			@Override
			public void OnDoneButton(Dialog datedialog, Calendar c) {
				datedialog.dismiss();
				// The start counts from the first millisecond of its minute.
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				final long from = c.getTimeInMillis();

				Toast.makeText(MapActivity.this, "Choose the end date and time", Toast.LENGTH_SHORT).show();
				new DatePickerDialog(MapActivity.this, Calendar.getInstance(), new DatePickerDialog.DatePickerListner() {
					@Override
					public void OnDoneButton(Dialog datedialog, Calendar c) {
						datedialog.dismiss();
						// The end counts up to the last millisecond of its minute.
						c.set(Calendar.SECOND, 59);
						c.set(Calendar.MILLISECOND, 999);

						filterTypes = types;
						filterFrom = from;
						filterTo = c.getTimeInMillis();
						filtered = true;
						drawMarkers();
					}

					@Override
					public void OnCancelButton(Dialog datedialog) {
						datedialog.dismiss();
					}
				}).show();
			}

			@Override
			public void OnCancelButton(Dialog datedialog) {
				datedialog.dismiss();
			}
		}).show();
	}

	/*
	 * The location_list popup: choosing an area makes it the app's default and redraws the map on
	 * it; the edit button opens the set-location screen.
	 */
	private void locationPopup() {
		final ArrayList<LocationModel> locationList = locationDBAdapter.getAllLocations();
		Object[] names = new Object[locationList.size()];
		for (int i = 0; i < locationList.size(); i++) {
			names[i] = locationList.get(i).getName();
		}

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.location_list);
		ListView lv = (ListView) dialog.findViewById(R.id.lv);
		Button editLocation = (Button) dialog.findViewById(R.id.btnEditLocation);
		Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button label = (Button) dialog.findViewById(R.id.lblEditLocation);
		if (locationList.size() == 0) {
			label.setText("No Hunting Area set");
		} else {
			label.setText("Select Hunting Area");
		}

		lv.setAdapter(new HuntingAreaAdapter(this, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				((HSGlobal) getApplication()).setDefaultLocation(locationList.get(position));
				defaultLocation = ((HSGlobal) getApplication()).getDefaultLocation();
				setUpMap(mMap.getCameraPosition().zoom);
			}
		});

		editLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MapActivity.this, SetLocationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// app icon in action bar clicked; go home
		case android.R.id.home:
			Intent i = new Intent(this, HomeActivity.class);
			startActivity(i);
			break;

		case R.id.menu_hunt_zone:
			setMode(HSGlobal.HUNTZONE);
			break;

		case R.id.menu_add_icon:
			setMode(HSGlobal.ADDICON);
			break;

		case R.id.menu_measure:
			setMode(HSGlobal.MEASURE);
			break;

		case R.id.menu_filter:
			showFilterDialog();
			break;

		case R.id.menu_show_all:
			filtered = false;
			drawMarkers();
			break;

		case R.id.menu_hunting_area:
			locationPopup();
			break;
		}
		return super.onOptionsItemSelected(item);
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
	protected void onPause() {
		// Keeps the zoom for the next visit.
		if (mMap != null) {
			((HSGlobal) getApplication()).setSetLocationZoom(mMap.getCameraPosition().zoom);
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Free memory
		locationDBAdapter.close();
		markerDBAdapter.close();
	}
}
