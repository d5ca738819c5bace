/*
 * Stores map tile images in SQLite, keyed by product, zoom level, timestamp, valid time and tile x
 * and y, and keeps a product configuration revision in a one-row meta table. The instance holds
 * one reservation from its own counter from construction until close. Background tasks take extra
 * reservations through getReservation, so the helper closes only after close and every outstanding
 * reservation have been released.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TileCacheDatabase {
    private static final String[] IMAGE_COLUMNS = new String[] { "image" };

    private final TileCacheOpenHelper helper;
    private final DatabaseReservationCounter counter;
    private final DatabaseReservationCounter.Reservation reservation;

    public TileCacheDatabase(Context context) {
        helper = new TileCacheOpenHelper(context);
        counter = new DatabaseReservationCounter(helper);
        // This reservation keeps the count above zero while the object is in use; close releases
        // it.
        reservation = getReservation();
    }


    public DatabaseReservationCounter.Reservation getReservation() {
        return counter.getReservation();
    }



    public byte[] getTile(int product, int level, long timestamp, long validTime, int x, int y) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] args = new String[] {
                Integer.toString(product),
                Integer.toString(level),
                Long.toString(timestamp),
                Long.toString(validTime),
                Integer.toString(x),
                Integer.toString(y) };
        Cursor c = null;
        try {
            // Arguments are bound as strings. The unique key over these six columns, together with
            // vt = ? never matching a null vt, means at most one row can match.
            c = db.query("tiles", IMAGE_COLUMNS, "product = ? and level = ? and ts = ? and vt = ? and x = ? and y = ?", args, null, null, null);

            // Returns the first row's image, or null when no row matches or the query fails; the
            // finally block closes the cursor either way.
            if (c.moveToFirst())
                return c.getBlob(0);
            else
                return null;
        } catch (Exception e) {
            Log.e("TileManager", e.getLocalizedMessage());
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public void putTile(int product, int level, long timestamp, long validTime, int x, int y, byte[] bytes) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("product", product);
        values.put("ts", timestamp);
        values.put("vt", validTime);
        values.put("level", level);
        values.put("x", x);
        values.put("y", y);
        values.put("image", bytes);

        try {
            // insertOrThrow throws on a constraint violation. A second insert of the same key is
            // therefore logged, and the stored image is kept.
            db.insertOrThrow("tiles", null, values);
        } catch (Exception e) {
            Log.e("TileManager", e.getLocalizedMessage());
        }
    }

    public void purgeTiles(int product, long timestamp, long validTime) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // A positive validTime picks the cutoff column. purgeTiles(3, 1000, 500) deletes
            // product 3 rows with vt below 500 whatever their ts, while purgeTiles(3, 1000, 0)
            // deletes those with ts below 1000. Rows with a null vt never satisfy vt < ?, so they
            // survive the first form.
            if (validTime > 0)
                db.delete("tiles", "product = ? and vt < ?",
                        new String[]{Integer.toString(product), Long.toString(validTime)});
            else
                db.delete("tiles", "product = ? and ts < ?",
                        new String[]{Integer.toString(product), Long.toString(timestamp)});
        }
        catch(Exception e)
        {
            Log.e("purgeTiles", e.getLocalizedMessage());
        }
    }

    public void purgeAllTiles() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Unlike the other methods here, this one does not catch failures, so they reach the
        // caller.
        db.delete("tiles", null, null);
    }

    public int getProductConfigRevision() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] args = new String[] { "revision" };
        Cursor c = null;
        try {
            // Reads the revision from the first meta row, and returns 0 when the table is empty or
            // the query fails.
            c = db.query("meta", args, null, null, null, null, null);
            if (c.moveToFirst())
                return c.getInt(0);
            else
                return 0;
        } catch (Exception e) {
            Log.e("TileCacheDatabase", "getProductConfigRevision()" + e.getLocalizedMessage());
            return 0;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public void setProductConfigRevision(int revision) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("revision", revision);
        // Updates only the row with _id 0 that onCreate seeds; without that row, the call changes
        // nothing.
        db.update("meta", values, "_id = ?", new String[] { "0" });
    }

    public void close() {
        // Releases only the constructor's reservation; the helper stays open while tasks still
        // hold theirs.
        reservation.release();
    }
}
