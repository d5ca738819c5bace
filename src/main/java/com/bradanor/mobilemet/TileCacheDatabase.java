/*
 * Stores and reads map tile images in an SQLite table "tiles", keyed by product, zoom level, ts,
 * vt, x and y, and keeps a single product-configuration revision in a "meta" table. The
 * constructor opens the helper and takes a reservation from DatabaseReservationCounter, and close
 * releases it; other users take their own through getReservation. Each method fetches a readable
 * or writable database from the helper on every call.
 */
package com.bradanor.mobilemet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** A database helper class to handle storing previously-downloaded tiles
 * for the base map, if applicable.
 */
public class TileCacheDatabase {
	
	/** Reference to our database helper */
	private final TileCacheHelper helper;
	private final DatabaseReservationCounter reservationCounter;
	/**
	 * Reservation held for this object's lifetime and released once in close.
	 */
	private final Util.Reservation reservation;
	
	/** Columns to return in a SELECT */
	private static final String[] COLUMNS = new String[] { "image" };
	
	/** Initialize the database cache for usage */
	public TileCacheDatabase(Context context) {
		helper = new TileCacheHelper(context);
		reservationCounter = new DatabaseReservationCounter(helper);
		reservation = getReservation();
	}
	
	/** Get a new reservation. */
	public Util.Reservation getReservation() {
		// Each call hands out a new reservation from the shared counter; the caller releases it,
		// as close does for the one taken in the constructor.
		return reservationCounter.getReservation();
	}
		
	/** Read a tile off disk.  Returns null if the tile is not found.
	 * @param prodid The product ID. 
	 */
	public byte[] getTile(int prodid, int zoom, long ts, long vt, int x, int y) {
		//Try reading from SQLite database as available
		SQLiteDatabase db = helper.getReadableDatabase();
		// The order of these values matches the placeholders in select_where, and all are bound as
		// strings.
		String[] selectionArgs = new String[] { Integer.toString(prodid), Integer.toString(zoom),
				Long.toString(ts), Long.toString(vt), Integer.toString(x), Integer.toString(y) };
		String select_where = "product = ? and level = ? and ts = ? and vt = ? and x = ? and y = ?";
		Cursor c = db.query("tiles", COLUMNS, select_where, selectionArgs, null, null, null);
		try {
			// No match returns null; if several rows match, only the first is returned.
			if(!c.moveToFirst()) {
				return null;
			}
			//Read image of first (only) column
			byte[] image = c.getBlob(0);
			return image;
		} finally {
			c.close(); //always close the cursor!
		}
	}
	
	/** Place a specific tile into cache. */
	public void putTile(int prodid, int zoom, long ts, long vt, int x, int y, byte[] image) {
		//Store in database as available
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("product", prodid);
		values.put("ts", ts);
		values.put("vt", vt);
		values.put("level", zoom);
		values.put("x", x);
		values.put("y", y);
		values.put("image", image);
		long rowid = db.insert("tiles", null, values);
	}
	
	/** Purge the table of old image that have already expired */
	public void purgeTiles(int prodid, long most_recent, long expiration_time) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A positive expiration_time deletes this product's tiles whose vt is before it and
		// ignores most_recent. For example, prodid 5 with expiration 1000 deletes rows where
		// product = 5 and vt < 1000. Otherwise, rows with ts older than most_recent are deleted.
		if(expiration_time > 0) {
			String[] args = new String[2];
			args[0] = Integer.toString(prodid);
			args[1] = Long.toString(expiration_time);
			String delete_where = "product = ? and vt < ?";
			int del = db.delete("tiles", delete_where, args);
		} else {
			String[] args = new String[2];
			args[0] = Integer.toString(prodid);
			args[1] = Long.toString(most_recent);
			String delete_where = "product = ? and ts < ?";
			int del = db.delete("tiles", delete_where, args);
		}
	}
	
	/** Purge all tiles from the cache */
	public void purgeAllTiles() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("tiles", null, null);
	}
	
	/** Get the revision of the product configuration to allow caching of a few times */
	public int getProductConfigRevision() {
		final SQLiteDatabase database = helper.getReadableDatabase();
		String table = "meta";
		String[] columns = new String[] { "revision" };
		String where = null, groupBy = null, having = null;
		Cursor c = database.query(table, columns, where, null, groupBy, having, null);
		try {
			// An empty meta table reads as revision 0.
			if(!c.moveToFirst()) {
				return 0;
			}
			int rev = c.getInt(0);
			return rev;
		} finally {		
			c.close(); // Always close the cursor!
		}
	}
	
	/** Set the revision of the product configuration */
	public void setProductConfigRevision(int rev) {
		final SQLiteDatabase database = helper.getWritableDatabase();
		String table = "meta";
		ContentValues values = new ContentValues();
		values.put("revision", rev);
		// Only the row with _id 0 is updated; if that row does not exist, nothing is written and
		// update returns 0.
		String where = "_id = ?";
		String[] whereArgs = new String[] { "0" };
		int updated = database.update(table, values, where, whereArgs);
	}
	
	/** Close the database (on application exit) */
	public void close() {
		// Only the reservation is released here; the database helper itself is not closed
		// directly.
		reservation.release();
	}
}
