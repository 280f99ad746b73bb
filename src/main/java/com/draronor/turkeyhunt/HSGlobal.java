/*
 * Holds process-wide state that activities share through the Application object: a list of
 * LocationModel entries, a default location, a zoom level and one string value. It also lazily
 * builds Google Analytics trackers and caches one per TrackerName. The fields have no locking and
 * start as null (or 0 for the zoom) until a setter runs.
 */
package com.draronor.turkeyhunt;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.draronor.turkeyhunt.location.sqlite.LocationModel;

import java.util.ArrayList;
import java.util.HashMap;

public class HSGlobal extends Application{
	/**
	 * Mode codes run 1 to 4 and the HELP_ codes below reuse the same numbers, so a value only
	 * means something next to the set it is compared against.
	 */
	public static final int HUNTZONE = 1;
	public static final int ADDICON = 2;
	public static final int MEASURE = 3;
	public static final int COMPASS = 4;
	public static final int HELP_TO_USERS = 1;
	public static final int HELP_HUNTZONE = 2;
	public static final int HELP_LANDZONE = 3;
	public static final int HELP_MEASURE = 4;
	public static final int HELP_ADDICONS = 5;
	public static final int HELP_WEATHER = 6;
	public static final int HELP_SOLUNAR = 7;
	public static final int HELP_OFFLINE = 8;
	public static final int RESULT_CLOSE_ALL = 10;
	
	/**
	 * The list is stored and returned by reference, so every caller of getLocationList works on
	 * the same instance.
	 */
	private ArrayList<LocationModel> locationList;
	private LocationModel defaultLocation;
	private float setLocationZoom;
	private String mStringValue;
	
	// Analytics property id
    private static final String PROPERTY_ID = "UA-00000000-1";
    
    public static int GENERAL_TRACKER = 0;

     /**
      * Enum used to identify the tracker that needs to be used for tracking.
      */
     public enum TrackerName {
         APP_TRACKER,
         GLOBAL_TRACKER,
     }

     /**
      * Package-private map that only the synchronized getTracker locks; code touching it directly
      * bypasses that lock.
      */
     HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

     /**
      * Creates a Tracker the first time a key is requested and returns the cached one after that.
      * Synchronization stops two threads asking for the same key at once from both creating and
      * storing a tracker. APP_TRACKER is configured from the R.xml.app_tracker resource and every
      * other key from PROPERTY_ID.
      */
     public synchronized Tracker getTracker(TrackerName trackerId) {
         if (!mTrackers.containsKey(trackerId)) {

         GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
         Tracker t;
         if(trackerId == TrackerName.APP_TRACKER)
        	 t = analytics.newTracker(R.xml.app_tracker);
         else if(trackerId == TrackerName.GLOBAL_TRACKER)
        	 t = analytics.newTracker(PROPERTY_ID);
         else
        	 t = analytics.newTracker(PROPERTY_ID);
                  
         
         mTrackers.put(trackerId, t);

         }
         return mTrackers.get(trackerId);
     }
	
    @Override
	public void onCreate() {
		super.onCreate();
	}

	public float getSetLocationZoom() {
		return setLocationZoom;
	}

	public void setSetLocationZoom(float setLocationZoom) {
		this.setLocationZoom = setLocationZoom;
	}

	public ArrayList<LocationModel> getLocationList() {
		return locationList;
	}

	public void setLocationList(ArrayList<LocationModel> locationList) {
		this.locationList = locationList;
	}

	public LocationModel getDefaultLocation() {
		return defaultLocation;
	}

	public void setDefaultLocation(LocationModel defaultLocation) {
		this.defaultLocation = defaultLocation;
	}
	
	public String getStringValue(){
		return this.mStringValue;
	}
	
	public void setStringValue(String value){
		this.mStringValue=value;		
	}
}
