package com.bradanor.mobilemet;

/**
 * Base class for all background web access tasks. Allows for "run-once" operation by postponing
 * execution until later.
 */
abstract class FetchTask implements Runnable {
	final WeatherDataFetcher fetcher;
	/**
	 * Indicates an execution has been requested but not yet performed.
	 * 
	 * @see #requestRun()
	 * @see #executeIfPending()
	 */
	private boolean pending;
	/**
	 * number of prior failed attempts. Subclasses can test or update this.
	 */
	protected int attempts;

	FetchTask(WeatherDataFetcher fetcher) {
		this.fetcher = fetcher;
		this.pending = false;
		this.attempts = 0;
	}

	/**
	 * Mark the task execution request pending. It will be
	 * {@link com.bradanor.mobilemet.WeatherDataFetcher#taskGate gated} the next time
	 * {@link #executeIfPending} is called.
	 */
	public final synchronized void requestRun() {
		pending = true;
	}

	/**
	 * Queue the task to run if it has been {@link #requestRun requested}. The execution might
	 * occur at a later point, depending on which other tasks have already been queued and are
	 * still running.
	 */
	public final synchronized void executeIfPending() {
		// A task runs at most once per request: the flag is cleared under the lock before
		// queueing, so repeated calls without a new requestRun do nothing.
		if (pending) {
			pending = false;
			// A fresh request restarts the failure count from zero.
			attempts = 0;
			fetcher.taskGate.execute(this);
		}
	}
}
