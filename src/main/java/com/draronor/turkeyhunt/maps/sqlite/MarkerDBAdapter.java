/*
 * Stores map markers as rows of the MARKERS table in a local SQLite database and reads them back
 * as MapMarker objects. The constructor only builds a MarkerDBHelper. open() must run before any
 * insert, delete, query or update, because each of those uses the db field that open() sets.
 * close() releases that handle. Each read walks a Cursor, copies its columns into new MapMarker
 * instances and closes the cursor before it returns.
 */
package com.draronor.turkeyhunt.maps.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MarkerDBAdapter {
	private static final String KEY_ID = "ID";
	private static final String KEY_LOCATION = "LOCATION_ID";
	private static final String KEY_LAT = "LATITUDE";
	private static final String KEY_LNG = "LONGITUDE";
	private static final String KEY_TYPE = "TYPE";
	private static final String KEY_SEARCH = "SEARCHABLE";
	private static final String KEY_TIME = "TIME_CREATED";
	private static final String KEY_DESC = "NAME";
	static final String TABLE_NAME = "MARKERS";
	private static final String DATABASE_NAME = "turkeyhunt1";
	private static final int DATABASE_VERSION = 1;
	/**
	 * ID is AUTOINCREMENT, so SQLite never reuses the id of a deleted row. TIME_CREATED is an
	 * INTEGER column because insertEntry stores a millisecond timestamp in it.
	 */
	static final String DATABASE_CREATE = "CREATE TABLE "
			+ MarkerDBAdapter.TABLE_NAME + "(" + MarkerDBAdapter.KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ MarkerDBAdapter.KEY_LOCATION + " INTEGER,"
			+ MarkerDBAdapter.KEY_LAT + " DOUBLE,"
			+ MarkerDBAdapter.KEY_LNG + " DOUBLE,"
			+ MarkerDBAdapter.KEY_TYPE + " INTEGER,"
			+ MarkerDBAdapter.KEY_TIME + " INTEGER,"
			+ MarkerDBAdapter.KEY_SEARCH + " INTEGER,"
			+ MarkerDBAdapter.KEY_DESC + " TEXT)";
	/**
	 * Stays null until open() runs. getDatabaseInstance returns this same handle, so callers share
	 * one connection with the adapter.
	 */
	public SQLiteDatabase db;
	private final Context context;
	private MarkerDBHelper dbHelper;

	public MarkerDBAdapter(Context _context) {
		this.context = _context;
		dbHelper = new MarkerDBHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * getWritableDatabase opens the database through the helper and returns a writable handle.
	 * Returning this allows chaining, as in new MarkerDBAdapter(ctx).open().
	 */
	public MarkerDBAdapter open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * open() must have been called first, because db is null until then.
	 */
	public void close() {
		db.close();
	}

	public SQLiteDatabase getDatabaseInstance() {
		return db;
	}

	/**
	 * Stamps TIME_CREATED with System.currentTimeMillis() at insert time. The row id returned by
	 * db.insert, or -1 on failure, is discarded, so callers who need the new id use getMaxId.
	 */
	public void insertEntry(int location, double lat, double lng, int type,
			String desc, int searchable) {
		ContentValues newValues = new ContentValues();
		// Assign values for each row.
		newValues.put(KEY_LOCATION, location);
		newValues.put(KEY_LAT, lat);
		newValues.put(KEY_LNG, lng);
		newValues.put(KEY_TYPE, type);
		newValues.put(KEY_DESC, desc);
		newValues.put(KEY_SEARCH, searchable);
		newValues.put(KEY_TIME, System.currentTimeMillis());
		// Insert the row into your table
		db.insert(MarkerDBAdapter.TABLE_NAME, null, newValues);
	}

	/**
	 * The id is passed as a bound argument. Returns the number of rows removed, which is 0 when no
	 * row has that id.
	 */
	public int deleteEntry(String id) {
		String where = KEY_ID + "=?";
		int numberOFEntriesDeleted = db.delete(
				MarkerDBAdapter.TABLE_NAME, where, new String[] { id });
		return numberOFEntriesDeleted;
	}

	/**
	 * Returns null when no row matches. Only id, latitude, longitude, type and name are copied, so
	 * the marker's location and creation time are left unset.
	 */
	public MapMarker getSinlgeEntry(String id) {

		MapMarker marker = new MapMarker();
		Cursor cursor = db.query(TABLE_NAME, null,
				" " + KEY_ID + "=?", new String[] { id }, null,
				null, null);
		if (cursor.getCount() < 1) // UID_NOT_EXIST
		{
			cursor.close();
			return null;
		}
		cursor.moveToFirst();

		marker.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
		marker.setLatitude(cursor.getDouble(cursor.getColumnIndex(KEY_LAT)));
		marker.setLongitude(cursor.getDouble(cursor.getColumnIndex(KEY_LNG)));
		marker.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
		marker.setName(cursor.getString(cursor.getColumnIndex(KEY_DESC)));
		cursor.close();
		return marker;
	}

	/**
	 * locationKey is an int, so it can be concatenated into the SQL. Returns every marker for that
	 * location in the order SQLite yields them, or an empty list when there are none.
	 */
	public ArrayList<MapMarker> getAllMarkers(int locationKey) {
		ArrayList<MapMarker> markerList = new ArrayList<MapMarker>();
		String selectQuery = "SELECT  * FROM " + TABLE_NAME + " where " + KEY_LOCATION
				+ "=" + locationKey;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				MapMarker marker = new MapMarker();
				marker.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				marker.setLatitude(cursor.getDouble(cursor
						.getColumnIndex(KEY_LAT)));
				marker.setLongitude(cursor.getDouble(cursor
						.getColumnIndex(KEY_LNG)));
				marker.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
				marker.setTimeCreated(cursor.getLong(cursor
						.getColumnIndex(KEY_TIME)));
				marker.setName(cursor.getString(cursor.getColumnIndex(KEY_DESC)));
				markerList.add(marker);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return markerList;
	}

	/**
	 * For markerTypes {2,5,7} and locationKey 3 the query becomes "... where LOCATION_ID=3 and TYPE
	 * in(2,5,7) and (SEARCHABLE=0 or TIME_CREATED between ? and ?)". An empty array adds no type
	 * condition. The time window, bound from startTime and endTime, applies only to searchable
	 * markers, those whose type can be filtered by time; the others are returned at any time.
	 */
	public ArrayList<MapMarker> getFilteredMarkers(int[] markerTypes,
			int locationKey, long startTime, long endTime) {
		ArrayList<MapMarker> markerList = new ArrayList<MapMarker>();
		StringBuilder query = new StringBuilder();
		query.append("Select * from " + TABLE_NAME + " where " + KEY_LOCATION
				+ "=" + locationKey);
		if (markerTypes.length > 0) {
			query.append(" and " + KEY_TYPE + " in(" + markerTypes[0]);
			for (int i = 1; i < markerTypes.length; i++) {
				query.append("," + markerTypes[i]);
			}
			query.append(")");
		}
		query.append(" and (" + KEY_SEARCH + "=0 or " + KEY_TIME + " between ? and ?)");

		Cursor cursor = db.rawQuery(query.toString(),
				new String[] { String.valueOf(startTime), String.valueOf(endTime) });
		if (cursor.moveToFirst()) {
			do {
				MapMarker marker = new MapMarker();
				marker.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				marker.setLatitude(cursor.getDouble(cursor
						.getColumnIndex(KEY_LAT)));
				marker.setLongitude(cursor.getDouble(cursor
						.getColumnIndex(KEY_LNG)));
				marker.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
				marker.setTimeCreated(cursor.getLong(cursor
						.getColumnIndex(KEY_TIME)));
				marker.setName(cursor.getString(cursor.getColumnIndex(KEY_DESC)));
				markerList.add(marker);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return markerList;
	}

	/**
	 * Only the NAME column is written, and the row is matched by ID through a bound argument.
	 */
	public void update(String id, String newDesc, String newType) {
		// Define the updated row content.
		ContentValues updatedValues = new ContentValues();
		// Assign values for each row.
		updatedValues.put(KEY_DESC, newDesc);

		String where = KEY_ID + " = ?";
		db.update(TABLE_NAME, updatedValues, where, new String[] { id });

	}

	/**
	 * Reads column 0, the LASTVALUE alias, as a long and narrows it to int. Returns 0 when the
	 * cursor holds no row.
	 */
	public Integer getMaxId() {
		String selectQuery = "SELECT  MAX("
				+ KEY_ID + ") AS LASTVALUE FROM " + TABLE_NAME;
		Cursor cursor = db.rawQuery(selectQuery, null);
		Integer maxId = 0;
		if (cursor.getCount() < 1) // UID_NOT_EXIST
		{
			cursor.close();
			return 0;
		}
		cursor.moveToFirst();
		Long id = cursor.getLong(0);
		maxId = id.intValue();
		cursor.close();
		return maxId;
	}
}
