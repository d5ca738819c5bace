package com.bradanor.mobilemet;

/**
 * Delegate that waits for the image lookup table to load and then continues
 * in the landing page activity.
 */
final class ImageTableWaiter implements Runnable {

	final LandingPageActivity activity;

	/**
	 * Constructor.
	 * @param activity App activity
	 */
	private ImageTableWaiter(LandingPageActivity activity) {
		this.activity = activity;
	}

	ImageTableWaiter(LandingPageActivity activity, byte unused) {
		this(activity);
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (WeatherImageLookupTable.isLoaded()) {
			this.activity.openMainAndFinish();
		} else {
			// The table is polled every 200 ms on the activity's handler until it loads. There is
			// no timeout.
			this.activity.handler.postDelayed(this, 200);
		}
	}

}
