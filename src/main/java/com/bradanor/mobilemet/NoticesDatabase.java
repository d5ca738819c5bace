/*
 * Stores notices in a SQLite table named notices through NoticesOpenHelper, supporting listing,
 * inserting, marking read and deleting. Each instance takes a reservation from its
 * DatabaseReservationCounter in the constructor and releases it in close(). close must therefore
 * be called when the instance is no longer used.
 */
package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

@SuppressLint("NewApi")
public class NoticesDatabase
{
    /**
     * The query projection is derived from Columns.values(), so adding a constant to the enum adds
     * it to every getNotices cursor.
     */
    private static final String[] columns = Util.getNames(Columns.values());

    private final NoticesOpenHelper helper;

    private final DatabaseReservationCounter reservationCounter;

    private final Util.Reservation reservation;

    NoticesDatabase(Context context)
    {
        helper = new NoticesOpenHelper(context);
        reservationCounter = new DatabaseReservationCounter(helper);
        // This reservation is the one released by close(); getReservation hands out further ones
        // from the same counter.
        reservation = getReservation();
    }

    public Util.Reservation getReservation()
    {
        return reservationCounter.getReservation();
    }

    public Cursor getNotices()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Returns the newest issued notices first, and the caller must close the returned cursor.
        return db.query("notices", columns, null, null, null, null, "issued desc");
    }

    public void putNotice(final int alertType, final String alertTypeText, final long issued, final long expires, final String message,
            final int locationMask, final double lat, final double lon, final int bti)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // New notices always start unread. markAsRead and markAllAsRead later set the flag to 0,
        // which is what deleteAllRead matches.
        values.put(Columns.unread.name(), true);
        values.put(Columns.alertType.name(), alertType);
        values.put(Columns.alertTypeText.name(), alertTypeText);
        values.put(Columns.issued.name(), issued);
        values.put(Columns.expires.name(), expires);
        values.put(Columns.message.name(), message);
        values.put(Columns.locationMask.name(), locationMask);
        values.put(Columns.lat.name(), lat);
        values.put(Columns.lon.name(), lon);
        values.put(Columns.bti.name(), bti);
        db.insert("notices", null, values);
    }

    public void markAsRead(final long noticeId)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The id is bound as a ? argument rather than being concatenated into the where clause.
        String[] args = new String[] { String.valueOf(noticeId) };
        ContentValues values = new ContentValues();
        values.put(Columns.unread.name(), 0);
        db.update("notices", values, Columns._id.name() + " = ?", args);
    }

    public void deleteNotice(long noticeId)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("notices", Columns._id.name() + " = ?", new String[] { String.valueOf(noticeId) });
    }

    public void markAllAsRead()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Columns.unread.name(), 0);
        // A null where clause updates every row in the table.
        db.update("notices", values, null, null);
    }

    public void deleteAllRead()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only rows already marked read are removed; unread notices are kept.
        db.delete("notices", Columns.unread.name() + " = 0", null);
    }

    public void close()
    {
        reservation.release();
    }

    /**
     * Constant names double as column names, and their order fixes the projection order.
     */
    public static enum Columns
    {
        _id, unread, alertType, alertTypeText, issued, expires, message, locationMask, lat, lon, bti
    }
}
