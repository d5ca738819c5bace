/*
 * Keeps the user's alert settings and syncs them with a remote account through BaronWebConnector.
 * The settings are six alert-type flags, a master enable switch and four location presets, all
 * stored in SharedPreferences. querySettings runs a SaftnetFetchTask that reads the server's
 * account info and location entries. It compares them with local state and marks alertsChanged,
 * statusChanged or a preset's isPinned, then calls pushSettings, which sends a PUT for each marked
 * item. Setters save locally, mark the change and call pushSettings. The querying, updating and
 * queryPending flags keep only one task running at a time, and setSaftnetID must supply an account
 * before anything is sent.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronTextProducts.LatLon;
import com.bradanor.webapi.BaronTextProducts.SaftnetAccountInfo;
import com.bradanor.webapi.BaronTextProducts.SaftnetAlertFlags;
import com.bradanor.webapi.BaronTextProducts.SaftnetLocationEntry;
import com.bradanor.webapi.BaronTextProducts.SaftnetStatusFlags;
import com.bradanor.webapi.BaronWebConnector;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Locale;

public class AlertConfiguration {
	
	/**
	 * Called from either task's onPostExecute in place of the automatic 5-second retry, so while a
	 * listener is set no retry is scheduled.
	 */
	public interface OnErrorListener {
		void onError();
	}
	
	/**
	 * Indices into alertFlags and alertTypeStrings; each string is also that flag's
	 * SharedPreferences key.
	 */
	public static final int TW = 0;
	public static final int SSA = 1;
	public static final int DSA = 2;
	public static final int TSW = 3;
	public static final int FFW = 4;
	public static final int SIA = 5;
	public static final int NUM_ALERT_TYPES = 6;
	
	/**
	 * Indices into locations and locationStrings; each name is a preference key, a server path
	 * segment, and is matched case-insensitively against server entry names.
	 */
	public static final int HOME = 0;
	public static final int SCHOOL = 1;
	public static final int WORK = 2;
	public static final int MOBILE = 3;
	public static final int NUM_LOCATIONS = 4;
	
	public static final int NUM_STATIC_LOCATIONS = 3;
	
	private final Gson gson = BaronTextProducts.gson;
	
	public static final String [] alertTypeStrings = new String [] {
		"tw", "ssa", "dsa", "tsw", "ffw", "sia"
	};
	
	public static final String [] locationStrings = new String [] {
		"home", "school", "work", "mobile"
	};
	/**
	 * Sent for inactive presets by pushSettings; compareLocations treats a server entry at exactly
	 * 0,0 as no entry.
	 */
	private static final LatLon ZERO_LOCATION = new LatLon(0, 0);
	/**
	 * Handler() binds to the constructing thread's Looper, so delayed retries run on that thread.
	 */
	final Handler handler = new Handler();
	private final SharedPreferences prefs;
	/**
	 * Dirty flags that pushSettings reads and clears; a set flag means the server must be sent
	 * this part.
	 */
	boolean alertsChanged = false;
	boolean statusChanged = false;
	boolean stopped = false;
	/**
	 * -1 means no account; querySettings and pushSettings then do nothing.
	 */
	int saftnetAccountId = -1;
	boolean [] alertFlags = new boolean [NUM_ALERT_TYPES];
	boolean alertsEnabled = false;
	PlaceInfo [] locations = new PlaceInfo[NUM_LOCATIONS];
	/**
	 * updating is true while a push task runs and querying while a fetch runs; queryPending
	 * records a querySettings call made during either, for onPostExecute to turn into a retry.
	 */
	boolean updating = false;
	boolean querying = false;
	boolean queryPending = false;
	OnErrorListener errorListener = null;
	/**
	 * Retry budget, reset to 3 by querySettings and kept across retries by retryQuery.
	 */
	int queryAttemptsLeft = 0;
	final BaronWebConnector connector;
	
	/**
	 * Defaults when nothing is stored: every alert type on except SIA, master switch off, MOBILE
	 * active only if phoneHasLocationServices, and the other presets inactive.
	 */
	public AlertConfiguration(Context ctx, BaronWebConnector connector, boolean phoneHasLocationServices) {
		this.connector = connector;
		this.prefs = ctx.getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE);
		for (int i = 0; i < NUM_ALERT_TYPES; ++i) {
			boolean def = i != SIA; // no SIA by default
			alertFlags[i] = this.prefs.getBoolean(alertTypeStrings[i],  def);
		}
		this.alertsEnabled = this.prefs.getBoolean("enabled", false);
		for (int i = 0; i < NUM_LOCATIONS; ++i) {
			boolean def = i == MOBILE ? phoneHasLocationServices : false;
			PlaceInfo prefLoc = new PlaceInfo(locationStrings[i]);
			this.locations[i] = prefLoc;
			prefLoc.isActive = this.prefs.getBoolean(locationStrings[i] + "OK", def);
			String locText = this.prefs.getString(locationStrings[i], "");
			if (locText.length() == 0) {
				prefLoc.location = null;
			}
			else {
				// Parses the Gson JSON that setLocationPrefs wrote under the preset's name.
				prefLoc.location = gson.fromJson(locText, LatLon.class);
			}
			// Only the in-memory flag is cleared; the stored "OK" preference keeps its value.
			if (i != MOBILE && this.locations[i].location == null) {
				// disable it if there's no location configured
				this.locations[i].isActive = false;
			}
		}
	}
	
	/**
	 * Flags the alert types and alerting status for an update if they differ from the server's.
	 */
	private void compareAccountInfo(SaftnetAccountInfo info) {
		// The server sends each flag as an int, so any nonzero value counts as on.
		if ((info.tw != 0) != this.alertFlags[TW] || (info.ssa != 0) != this.alertFlags[SSA]
				|| (info.dsa != 0) != this.alertFlags[DSA] || (info.tsw != 0) != this.alertFlags[TSW]
				|| (info.ffw != 0) != this.alertFlags[FFW] || (info.sia != 0) != this.alertFlags[SIA]) {
			this.alertsChanged = true;
			Log.i("BaronWx:AlertConf", "Alert prefs differ from server");
		}
		if ((info.active != 0) != this.alertsEnabled) {
			this.statusChanged = true;
			Log.i("BaronWx:AlertConf", "Alerting status differs from server");
		}
	}
	
	/**
	 * Flags each location preset for an update if the server's entry doesn't match it.
	 */
	private void compareLocations(SaftnetLocationEntry [] entries) {
		// An inactive preset starts out matching and stays so unless the server has a non-zero
		// entry for it, which then gets pinned so pushSettings overwrites it with ZERO_LOCATION.
		boolean [] matches = new boolean[NUM_LOCATIONS];
		for (int i = 0; i < NUM_LOCATIONS; ++i) {
			// an inactive preset matches when the server has no entry for it
			matches[i] = !this.locations[i].isActive;
		}
		for (SaftnetLocationEntry entry : entries) {
			if (entry.lat == 0.0 && entry.lon == 0.0) {
				continue;
			}
			String name = entry.location;
			for (int i = 0; i < NUM_LOCATIONS; ++i) {
				if (!name.equalsIgnoreCase(this.locations[i].name)) {
					continue;
				}
				PlaceInfo place = this.locations[i];
				boolean isMobile = i == MOBILE;
				boolean match;
				// MOBILE matches whenever it is active, because its coordinates are taken from the
				// device just before sending.
				if (place.isActive && (isMobile || place.location != null)) {
					if (isMobile) {
						match = true;
					}
					else {
						// Tolerance is 1e-6 degrees per axis: local 35.0 against server 35.0000005
						// matches, while 35.00001 does not.
						match = !(Math.abs(entry.lat - place.location.lat) > 1e-06)
								&& !(Math.abs(entry.lon - place.location.lon) > 1e-06);
					}
				}
				else {
					match = false;
				}
				matches[i] = match;
			}
		}
		for (int i = 0; i < NUM_LOCATIONS; ++i) {
			if (matches[i]) {
				continue;
			}
			this.locations[i].isPinned = true;
			Log.i("BaronWx:AlertConf",
					String.format("Location \"%1$s\" was incorrect on server", this.locations[i].name));
			if (i == MOBILE && this.locations[i].isActive) {
				// A mismatched MOBILE preset gets the current device position; if none is
				// available its pin is cleared, so nothing is sent for it.
				Location deviceLocation = SybeMexApplication.getInstance().getDeviceLocation();
				if (deviceLocation != null) {
					this.locations[i].location = new LatLon(deviceLocation.getLatitude(),
							deviceLocation.getLongitude());
				}
				else {
					Log.w("BaronWx:AlertConf", "Cannot get current location");
					this.locations[i].isPinned = false;
				}
			}
		}
	}
	
	public void setOnErrorListener(OnErrorListener listener) {
		this.errorListener = listener;
	}
	
	
	public boolean getAlertFlag(int which) {
		return this.alertFlags[which];
	}
	
	/**
	 * The preference is committed synchronously before pushing. If a task is running, pushSettings
	 * returns at once and the change goes out when that task's onPostExecute calls pushSettings
	 * after succeeding.
	 */
	public void setAlertFlag(int which, boolean val) {
		if (this.alertFlags[which] != val) {
			this.alertFlags[which] = val;
			this.alertsChanged = true;

	        SharedPreferences.Editor editor = this.prefs.edit();
	        editor.putBoolean(alertTypeStrings[which],val);
	        editor.commit();
	        
			this.pushSettings();
		}
	}
	
	public boolean getAlertsMasterEnableFlag() {
	    return this.alertsEnabled;
	}
	
	public void setAlertsMasterEnableFlag(boolean val) {
		if (val != this.alertsEnabled) {
			this.alertsEnabled = val;
			this.statusChanged = true;

	        SharedPreferences.Editor editor = this.prefs.edit();
	        editor.putBoolean("enabled", val);
	        editor.commit();
			this.pushSettings();
		}
	}
	
	/**
	 * Checks if a location preset is active in notification preferences.
	 * Note that a location may be active, but have no LatLon value assigned. 
	 */
	public boolean isLocationEnabled(int which) {
		return this.locations[which].isActive;
	}
	
	/**
	 * Updates the active status and/or the location of a preset
	 */
	public void setLocationPrefs(int which, boolean val, LatLon loc) {
	    // Nothing to do when the active state is unchanged and no new location is given.
	    if (this.locations[which].isActive == val && loc == null) {
	        return;
	    }
	    boolean needUpdate = false;
        SharedPreferences.Editor editor = this.prefs.edit();
        String baseKey = locationStrings[which];
        if (this.locations[which].isActive != val) {
            this.locations[which].isActive = val;
            editor.putBoolean(baseKey + "OK", val);
            needUpdate = true;
        }
        // The location is stored only when LatLon.equalsApproximately reports it differs from the
        // current one.
        if (loc != null && !loc.equalsApproximately(this.locations[which].location)) {
            this.locations[which].location = loc;
            String locJSON = gson.toJson(loc);
            editor.putString(baseKey, locJSON);
            needUpdate = true;
        }
        if (needUpdate) {
            editor.commit();
            // Pinning makes the next push send this preset even though no server comparison marked
            // it.
            this.locations[which].isPinned = true;
            this.pushSettings();
        }
	}

	public LatLon getLocation(int which) {
		return this.locations[which].location;
	}
	
	/**
	 * Updates the active status of a location preset
	 */
	public void setLocationEnabled(int which, boolean val) {
	    // A static preset can be turned on only once it has a location, so enabling WORK with no
	    // location is ignored; turning a preset off, and any change to MOBILE, always goes
	    // through.
	    if (which == MOBILE || !val || this.locations[which].location != null) {
	        setLocationPrefs(which, val, null);
	    }
	}

	/**
	 * Snapshots and clears the dirty marks on the calling thread before starting the task. Changes
	 * made while the task runs mark afresh, and are sent by the follow-up pushSettings call after
	 * a success.
	 */
	final void pushSettings() {
		if (
				this.stopped || this.updating ||
				this.querying || this.saftnetAccountId == -1) {
			return;
		}
		boolean alertsChanged = this.alertsChanged;
		this.alertsChanged = false;
		boolean statusChanged = this.statusChanged;
		this.statusChanged = false;
		// settingFlags is used only as 0 or 1, meaning whether anything needs sending.
		int settingFlags = (alertsChanged || statusChanged) ? 1 : 0;
		final SaftnetAlertFlags alertFlagsMessage;
		if (alertsChanged) {
			alertFlagsMessage = new SaftnetAlertFlags();
			alertFlagsMessage.tw = this.alertFlags[TW] ? 1 : 0;
			alertFlagsMessage.ssa = this.alertFlags[SSA] ? 1 : 0;
			alertFlagsMessage.dsa = this.alertFlags[DSA] ? 1 : 0;
			alertFlagsMessage.tsw = this.alertFlags[TSW] ? 1 : 0;
			alertFlagsMessage.ffw = this.alertFlags[FFW] ? 1 : 0;
			alertFlagsMessage.sia = this.alertFlags[SIA] ? 1 : 0;
		}
		else {
			alertFlagsMessage = null;
		}
		final SaftnetStatusFlags statusFlagsMessage;
		if (statusChanged) {
			statusFlagsMessage = new SaftnetStatusFlags();
			statusFlagsMessage.active = this.alertsEnabled ? 1 : 0;
		}
		else {
			statusFlagsMessage = null;
		}
		final LatLon [] locationLons = new LatLon[NUM_LOCATIONS];
		final boolean [] locationChanged = new boolean[NUM_LOCATIONS];
		for (int i = 0; i < NUM_LOCATIONS; ++i) {
			if (this.locations[i].isPinned) {
				settingFlags = 1;
			}
			locationChanged[i] = this.locations[i].isPinned;
			this.locations[i].isPinned = false;
			// An active preset with no location yields null here, and the task skips it.
			locationLons[i] = this.locations[i].isActive ?
					this.locations[i].location : ZERO_LOCATION;
		}
		if (settingFlags == 0) {
			Log.i("BaronWx:AlertConf", "All settings are up-to-date");
		}
		else {
			// A one-element array lets the background code report success to onPostExecute, since
			// the anonymous class can only capture final locals.
			final boolean succeededFlags[] = new boolean[1];
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void> () {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (alertsChanged) {
							Log.i("BaronWx:AlertConf", "Updating alert prefs");
							// Locale.US keeps the account id in ASCII digits whatever the device
							// locale.
							String path = String.format(Locale.US, "saftnet/accounts/%1$d", saftnetAccountId);
							connector.fetchBlob(path, alertFlagsMessage, BaronWebConnector.TargetServer.MOBILE, BaronWebConnector.Method.PUT);
						}
						if (statusChanged) {
							Log.i("BaronWx:AlertConf", "Updating alerting status");
							String path = String.format(Locale.US, "saftnet/accounts/%1$d/status", saftnetAccountId);
							connector.fetchBlob(path, statusFlagsMessage, BaronWebConnector.TargetServer.MOBILE, BaronWebConnector.Method.PUT);
						}
						for (int i = 0; i < NUM_LOCATIONS; ++i) {
							if (!locationChanged[i]) {
								continue;
							}
							Log.i("BaronWx:AlertConf", String.format("Updating %1$s", locations[i].name));
							if (locationLons[i] != null) {
								String path = String.format(Locale.US, "saftnet/accounts/%1$d/locations/%2$s",
										saftnetAccountId, locations[i].name);
								connector.fetchBlob(path, locationLons[i], BaronWebConnector.TargetServer.MOBILE, BaronWebConnector.Method.PUT);
							}
						}
						// Reached only when every PUT returned; an exception from any of them
						// skips the rest and leaves this false.
						succeededFlags[0] = true;
					}
					catch (IOException ex) {
						logError(ex);
					}
					catch (JsonParseException ex) {
						logError(ex);
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the main thread, so these fields are not touched from
					// two threads at once here.
					updating = false;
					boolean automaticRetry = false;
					if (!succeededFlags[0]) {
						if (errorListener != null)
							errorListener.onError();
						else {
							// With no listener, each failure uses up one attempt; the retry
							// re-queries the server instead of resending.
							--queryAttemptsLeft;
							if (queryAttemptsLeft > 0)
								automaticRetry = true;
						}
					}
					else {
						// in case anything badly changed while we were updating
						if (queryPending) {
							automaticRetry = true;
						}
					}
					if (automaticRetry) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!stopped) {
									retryQuery();
								}
							}
						}, 5000);
					}
					else if (succeededFlags[0]){
						// On success with no pending query, push again to send anything marked
						// meanwhile; the chain ends when a call finds nothing marked.
						pushSettings();
					}
				}
			};
			this.updating = true;
			task.execute();
		}
	}
	
	/**
	 * Fetches account info and then the location list with two GETs, and runs both comparisons on
	 * the background thread. The comparisons set the dirty marks that onPostExecute's pushSettings
	 * then sends.
	 */
	private class SaftnetFetchTask extends AsyncTask<Void, Void, Void> {
		boolean succeeded = false;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Compare general prefs and alerting status
				String path = String.format(Locale.US, "saftnet/accounts/%1$d",
						saftnetAccountId);
				SaftnetAccountInfo accountInfo = connector.fetchJson(path, "",
						SaftnetAccountInfo.class, BaronWebConnector.TargetServer.MOBILE);
				compareAccountInfo(accountInfo);

				// Compare location prefs
				path = String.format(Locale.US, "saftnet/accounts/%1$d/locations", saftnetAccountId);
				SaftnetLocationEntry [] locationEntries = connector.fetchJson(path, "",
						SaftnetLocationEntry[].class, BaronWebConnector.TargetServer.MOBILE);
				compareLocations(locationEntries);
				succeeded = true;
			}
			catch (Exception ex) {
				logError(ex);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// A retry is due on failure, or when querySettings was called while this fetch ran.
			boolean automaticRetry = !succeeded;
			querying = false;
			if (succeeded) {
				if (queryPending) {
					automaticRetry = true;
				}
			}
			if (automaticRetry) {
				if (errorListener != null)
					errorListener.onError();
				else {
					--queryAttemptsLeft;
					if (queryAttemptsLeft > 0) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!stopped) {
									retryQuery();
								}
							}
						}, 5000);
					}
				}
			}
			else {
				// send whatever differs from the server
				pushSettings();
			}
		}
	}
	
	/**
	 * Resets the attempt budget to 3 and clears stopped. If a task is already running, it only
	 * sets queryPending, which that task's onPostExecute turns into a retry 5 seconds later.
	 */
	public void querySettings() {
		if (this.saftnetAccountId == -1) return;
		this.stopped = false;
		this.queryAttemptsLeft = 3;
		if (this.querying || this.updating) {
			this.queryPending = true;
			return;
		}
		Log.i("BaronWx:AlertConf", "Checking current server settings");
		this.queryPending = false;
		this.querying = true;
		SaftnetFetchTask task = new SaftnetFetchTask();
		task.execute();
	}
	
	/**
	 * Blocks pushSettings and any retry already scheduled, until querySettings runs again.
	 */
	public void stop() {
		this.stopped = true;
	}
	
	/**
	 * querySettings resets the budget to 3, so the current count is restored afterwards. Trace: 3,
	 * first failure leaves 2 and retries, second leaves 1 and retries, third leaves 0 and stops,
	 * giving three attempts in all.
	 */
	private void retryQuery() {
		int attemptsLeft = this.queryAttemptsLeft;
		querySettings();
		this.queryAttemptsLeft = attemptsLeft;
	}
	
	static void logError(Exception ex) {
		// String.valueOf logs "null" when the exception has no message.
		Log.e("BaronWx:AlertConf", String.valueOf(ex.getMessage()));
	}

	/**
	 * Only stores the id; syncing starts with the next querySettings call.
	 */
	public void setSaftnetID(int saftnetAccountId) {
		this.saftnetAccountId = saftnetAccountId;
	}
}
