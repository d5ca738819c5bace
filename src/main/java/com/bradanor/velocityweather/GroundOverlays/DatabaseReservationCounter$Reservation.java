package com.bradanor.velocityweather.GroundOverlays;

public class DatabaseReservationCounter$Reservation
{
	final DatabaseReservationCounter counter;
	private boolean released;
		
	public DatabaseReservationCounter$Reservation(DatabaseReservationCounter counter) throws CounterClosedException
	{
		this.counter = counter;
		this.released = false;
		counter.acquire();
	}
		
	public void release()
	{
		// The flag makes release idempotent, so one reservation never decrements the counter
		// twice.
		if (!released)
		{
			released = true;
			counter.release();
		}
	}
		
}
