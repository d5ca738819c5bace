package com.bradanor.mobilemet;

import android.location.Location;

/**
 * Simple location listener that waits for a high accuracy fix.
 */
final class LocationWaiter implements SybeMexApplication.OnLocationChangeListener {

	/** Image upload service */
	final ImageUploadService service;

	/** Most recently supplied location */
	Location lastLocation;

	/**
	 * Constructs a new location waiter for the specified service.
	 * @param service Image upload service
	 * @param currentLocation Initial location, or {@code null}
	 */
	public LocationWaiter(ImageUploadService service, Location currentLocation) {

		super();
		
		this.service = service;
		this.lastLocation = currentLocation;

	}

	/* (non-Javadoc)
	 * @see com.bradanor.mobilemet.SybeMexApplication.OnLocationChangeListener#onDeviceLocationChanged(android.location.Location)
	 */
	@Override
	public synchronized void onDeviceLocationChanged(Location location) {
		
		if (location != null) {
			this.lastLocation = location;
			// This wakes awaitLocation so it can recheck the accuracy.
			this.notifyAll();
		}
		
	}
	
	/**
	 * Ignored.
	 */
	@Override
	public void onSelectedLocationChanged(int index, double latitude, double longitude, final String name) {
	}

	/**
	 * Convenience method to await a location value.
	 * @return Location, or {@code null} if no location became available.
	 * @throws InterruptedException
	 */
	public synchronized Location awaitLocation() throws InterruptedException {

		final int maxWaitTime = 10000;
		final int minAccuracy = 1000;
		final long endTime = System.currentTimeMillis() + maxWaitTime;

		// Waiting continues while there is no fix, or the fix reports an accuracy radius above
		// 1000 metres. A fix without any accuracy value is accepted.
		while (this.lastLocation == null || (this.lastLocation.hasAccuracy() && this.lastLocation.getAccuracy() > minAccuracy)) {

			final int timeout = (int) (endTime - System.currentTimeMillis());

			// The loop stops once under a second is left, so it waits about 10 seconds at most.
			// The returned location may then be null or coarse.
			if (timeout < 1000) {
				break;
			}

			// wait releases the lock so onDeviceLocationChanged can run. Spurious wakeups simply
			// loop and recompute the timeout.
			this.wait(timeout);

		}

		return this.lastLocation;

	}

}
