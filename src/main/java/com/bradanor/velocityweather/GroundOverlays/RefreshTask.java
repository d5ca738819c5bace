/*
 * Runnable that advances the time lapse and reposts itself on the manager's handler after the
 * time-lapse delay. It stops once time-lapse mode is off or the manager is closed.
 */
package com.bradanor.velocityweather.GroundOverlays;

final class RefreshTask implements Runnable
{
	
	final TileManager manager;
	
	RefreshTask(TileManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void run()
	{
		if (manager.timeLapseMode && !manager.closed)
		{
			manager.advanceTimeLapse();
			manager.handler.postDelayed(this, manager.getTimeLapseDelay());
		}
		
	}

}
