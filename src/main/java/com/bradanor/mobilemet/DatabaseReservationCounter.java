/*
 * Counts the holders of a SQLiteOpenHelper and closes the helper when the count falls to zero.
 * After that, acquire throws ReservationException for good, and getReservation reports this as
 * null. The synchronized methods keep the count and the closed flag consistent.
 */
package com.bradanor.mobilemet;

import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseReservationCounter {
	private final SQLiteOpenHelper dbHelper;
	private int reservations = 0;
	private boolean closed = false;
	
	public DatabaseReservationCounter(SQLiteOpenHelper helper) {
		dbHelper = helper;
	}
	
	final synchronized void acquire() throws ReservationException {
		if (closed) throw new ReservationException(this);
		else ++reservations;
	}
	
	final synchronized void release() {
		--reservations;
		if (reservations == 0 && !closed) {
			dbHelper.close();
			closed = true;
		}
	}

	public Util.Reservation getReservation() {
		try {
			return new CounterReservation(this);
		} catch (ReservationException e) {
			return null;
		}
	}
}
