package com.bradanor.mobilemet;

/**
 * Delegate for refreshing the forecast.
 */
final class ForecastRefreshRunnable implements Runnable {
	
	/** Week forecast. */
	final ForecastV2 forecast;

	/**
	 * Constructor.
	 * @param forecast Week forecast.
	 */
	private ForecastRefreshRunnable(ForecastV2 forecast) {
		this.forecast = forecast;
	}

	/**
	 * The byte argument is ignored. This constructor only forwards to the private one.
	 */
	ForecastRefreshRunnable(ForecastV2 forecast, byte unused) {
		this(forecast);
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		this.forecast.scheduleRefresh();
	}
	
}
