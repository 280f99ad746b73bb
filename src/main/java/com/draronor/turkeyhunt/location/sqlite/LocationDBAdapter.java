/*
 * Stores named locations in a single SQLite table and reads them back as LocationModel objects or
 * a key-to-name map. The constructor only builds the helper; open() must be called before any
 * other method, because every query goes through the db field it fills, and close() ends that
 * connection. Names are unique in the schema, so rows are looked up, deleted, renamed and marked
 * as home by name. Each read opens a cursor, copies the needed columns out and closes the cursor
 * before returning.
 */
package com.draronor.turkeyhunt.location.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationDBAdapter {

    static final int DATABASE_VERSION = 1;
    public static final int NAME_COLUMN = 1;

    /**
     * Schema text: SQLite assigns ID, NAME is UNIQUE so a second insert with the same name is
     * rejected, and HOME defaults to 0.
     */
    static final String DATABASE_CREATE = "create table LOCATION( "
            + "ID integer primary key autoincrement," +
            "AWLOCATIONKEY  integer, " +
            "LATITUDE double," +
            "LONGITUDE  double, " +
            "NAME text UNIQUE," +
            "HOME  integer DEFAULT 0, "
        + "CREATED integer); ";

    // Variable to hold the database instance
    public SQLiteDatabase db;
    // Database open/upgrade helper
    private LocationDBHelper dbHelper;
    static final String DATABASE_NAME = "turkeyhunt";

    public LocationDBAdapter(Context _context) {
        context = _context;
        dbHelper = new LocationDBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns this so that calls can chain, as in new LocationDBAdapter(ctx).open(); throws
     * SQLException when the database cannot be opened for writing.
     */
    public LocationDBAdapter open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        db.close();
    }

    public SQLiteDatabase getDatabaseInstance() {
        return db;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example for a name already
     * stored. HOME is always written as 0 and CREATED as the current time in milliseconds; only
     * setAsDefault changes the home flag.
     */
    public long insertEntry(int AWkey, float lat, float lng, String name, int isDefault) {

        ContentValues newValues = new ContentValues();
        newValues.put("AWLOCATIONKEY", AWkey);
        newValues.put("LATITUDE", lat);
        newValues.put("LONGITUDE", lng);
        newValues.put("NAME", name);
        newValues.put("HOME", 0);
        newValues.put("CREATED", System.currentTimeMillis());

        return db.insert("LOCATION", null, newValues);


    }

    /**
     * Returns how many rows matched the name, which the UNIQUE constraint limits to 0 or 1.
     */
    public int deleteEntry(String name) {
        String where = "NAME=?";
        int numberOFEntriesDeleted = db.delete("LOCATION", where, new String[]{name});

        return numberOFEntriesDeleted;
    }

    /**
     * Returns null when no row has the name; otherwise it copies the first matching row and reuses
     * the argument as the model's name.
     */
    public LocationModel getSinlgeEntry(String name) {

        LocationModel location = null;
        location = new LocationModel();

        Cursor cursor = db.query("LOCATION", null, " NAME=?", new String[]{name}, null, null, null);
        if (cursor.getCount() < 1) {

            // No entry with that name
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        location.setLatitude(cursor.getFloat(cursor.getColumnIndex("LATITUDE")));
        location.setLongitude(cursor.getFloat(cursor.getColumnIndex("LONGITUDE")));
        location.setLocationKey(cursor.getInt(cursor.getColumnIndex("AWLOCATIONKEY")));
        location.setName(name);
        location.setTimeCreated(cursor.getLong(cursor.getColumnIndex("CREATED")));

        cursor.close();

        return location;
    }

    /**
     * Copies the row marked as home by setAsDefault, or the first stored row when none is marked,
     * and returns null when the table is empty.
     */
    public LocationModel getDefaultLocation() {

        LocationModel location;
        location = new LocationModel();

        String selectQuery = "SELECT  * FROM LOCATION ORDER BY HOME DESC, ID";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() < 1) {

            // No locations stored
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        location.setLatitude(cursor.getFloat(cursor.getColumnIndex("LATITUDE")));
        location.setLongitude(cursor.getFloat(cursor.getColumnIndex("LONGITUDE")));
        location.setLocationKey(cursor.getInt(cursor.getColumnIndex("AWLOCATIONKEY")));
        location.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        location.setTimeCreated(cursor.getLong(cursor.getColumnIndex("CREATED")));

        cursor.close();

        return location;
    }

    /**
     * Returns one model per row, or an empty list for an empty table, because moveToFirst is false
     * on an empty cursor and the loop body never runs.
     */
    public ArrayList<LocationModel> getAllLocations() {

        ArrayList<LocationModel> locationList = new ArrayList<LocationModel>();
        // Select All Query
        String selectQuery = "SELECT  * FROM LOCATION";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {

            do {

                LocationModel location = new LocationModel();
                location.setLatitude(cursor.getFloat(cursor.getColumnIndex("LATITUDE")));
                location.setLongitude(cursor.getFloat(cursor.getColumnIndex("LONGITUDE")));
                location.setLocationKey(cursor.getInt(cursor.getColumnIndex("AWLOCATIONKEY")));
                location.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                location.setTimeCreated(cursor.getLong(cursor.getColumnIndex("CREATED")));

                // Adding to list
                locationList.add(location);
            } while (cursor.moveToNext());
        }

        // Closing cursor
        cursor.close();

        // returning locations
        return locationList;
    }

    /**
     * Maps each AWLOCATIONKEY to its name; when rows share a key, only the last one read is kept,
     * so the map can hold fewer entries than the table.
     */
    public HashMap<Integer, String> getChoiceList() {

        HashMap<Integer, String> locationList = new HashMap<Integer, String>();
        // Select key and name of all locations
        String selectQuery = "SELECT  AWLOCATIONKEY,NAME FROM LOCATION";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {

            do {

                locationList.put(cursor.getInt(cursor.getColumnIndex("AWLOCATIONKEY")), cursor.getString(cursor.getColumnIndex("NAME")));
            } while (cursor.moveToNext());
        }

        // Closing cursor
        cursor.close();

        // returning locations
        return locationList;
    }


    /**
     * Clears HOME on every row first, so at most one row ends up with HOME 1; a name that matches
     * no row leaves every row at 0. SQLite column names are case-insensitive, so the lowercase
     * name in the where clause matches NAME.
     */
    public void setAsDefault(String name) {

        ContentValues updatedValues = new ContentValues();

        updatedValues.put("HOME", "0");

        db.update("LOCATION", updatedValues, null, null);

        // Clearing the values means the second update writes only the new HOME value.
        updatedValues.clear();

        updatedValues.put("HOME", "1");

        String where = "name = ?";
        db.update("LOCATION", updatedValues, where, new String[]{name});
    }

    /**
     * Renames a row in place and keeps its other columns; the new name is subject to the same
     * UNIQUE constraint as an insert. Returns the number of rows renamed, which is 0 when another
     * row already has the new name.
     */
    public int update(String name, String newName) {

        ContentValues updatedValues = new ContentValues();

        updatedValues.put("NAME", newName);

        String where = "name = ?";
        return db.updateWithOnConflict("LOCATION", updatedValues, where, new String[]{name}, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Set in the constructor, which also passes it to the helper.
     */
    private final Context context;
}
