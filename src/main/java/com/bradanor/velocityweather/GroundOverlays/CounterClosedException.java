/*
 * Checked exception thrown by acquire once the counter has closed its helper; it carries that
 * counter.
 */
package com.bradanor.velocityweather.GroundOverlays;

final class CounterClosedException extends Exception
{
	
	private static final long serialVersionUID = 1;
	
	final DatabaseReservationCounter counter;
	
	public CounterClosedException(DatabaseReservationCounter counter)
	{
		this.counter = counter;
	}
	
}
