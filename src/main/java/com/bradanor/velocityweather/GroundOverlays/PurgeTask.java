/*
 * Deletes old tiles for one product off the UI thread: by validTime when it is positive, otherwise
 * by timestamp. It holds a database reservation for the whole run so the shared helper stays open
 * until the purge ends.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.os.AsyncTask;

/**
 * Asynchronous task to purge tiles from the tile cache database.
 */
final class PurgeTask extends AsyncTask
{
	int product;
	long timestamp;
	long validTime;
    	final TileManager manager;
	DatabaseReservationCounter.Reservation reservation;
	
	public PurgeTask(TileManager manager, int product, long timestamp, long validTime)
	{
		super();
        this.manager = manager;
        this.product = product;
		this.timestamp = timestamp;
		this.validTime = validTime;
		reservation = null;
	}

	@Override
	protected final void onPreExecute()
	{
		// onPreExecute runs on the UI thread before doInBackground, so the reservation is in place
		// before the background work starts. Null means the database is already closed.
		reservation = manager.tileDatabase.getReservation();
	}

	@Override
	protected final Void doInBackground(Object... params) {
        return purge();
    }
	
	private Void purge()
	{
		// Without a reservation the purge is skipped.
		if (reservation != null)
		{
			try
	        {
				manager.tileDatabase.purgeTiles(product, timestamp, validTime);
	        }
	        finally
	        {
				// The reservation is released whichever way purgeTiles exits.
				reservation.release();
	        }
		}

        return null;
	}
	
}
