/*
 * Reference-counts the users of an SQLiteOpenHelper and closes the helper when the count drops
 * back to zero. Each Reservation acquires once on creation and releases at most once. After that
 * close, acquire throws CounterClosedException and getReservation returns null.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseReservationCounter
{
	private final SQLiteOpenHelper helper;
	private int referenceCount;
	private boolean closed;
		
	public DatabaseReservationCounter(SQLiteOpenHelper helper)
	{
		this.helper = helper;
		referenceCount = 0;
		closed = false;
	}
	
	final synchronized void acquire() throws CounterClosedException
	{
		if (closed)
			throw new CounterClosedException(this);
	
		++referenceCount;
	}
	
	final synchronized void release()
	{
		--referenceCount;
		
		// The closed flag prevents a second close; once set, it is never cleared.
		if ((referenceCount == 0) && !closed)
		{
			helper.close();
			closed = true;
		}
	}
	
	public DatabaseReservationCounter.Reservation getReservation()
	{
		DatabaseReservationCounter.Reservation result;
		
		try
		{
			// Constructing a Reservation is what acquires. A closed counter makes the constructor
			// throw, which is turned into null here, so callers check for null.
			result = new DatabaseReservationCounter.Reservation(this);
		}
		catch (CounterClosedException e)
		{
			result = null;
		}
		
		return result;
	}
	

	public static class Reservation
	{
		final DatabaseReservationCounter counter;
		private boolean released;
		
		public Reservation(DatabaseReservationCounter counter) throws CounterClosedException
		{
			this.counter = counter;
			this.released = false;
			counter.acquire();
		}
		
		public void release()
		{
			// Repeated calls do nothing, so one reservation lowers the count only once.
			if (!released)
			{
				released = true;
				counter.release();
			}
		}
		
	}
}
