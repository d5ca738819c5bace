package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import android.os.AsyncTask;

import com.bradanor.webapi.BaronTextProducts.SaftnetAccountInfo;
import com.bradanor.webapi.BaronTextProducts.SaftnetLocationEntry;
import com.bradanor.webapi.BaronWebConnector.TargetServer;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Locale;

/**
 * Saftnet metadata fetch task.
 */
final class SaftnetFetchTask extends AsyncTask<Void, Void, Void> {
	
	/** Alert configuration */
	final AlertConfiguration configuration;

	/**
	 * Fetched account information, or {@code null} if the fetch failed.
	 */
	private SaftnetAccountInfo accountInfo = null;
	
	/**
	 * Fetched location list, or {@code null} if the fetch failed.
	 */
	private SaftnetLocationEntry[] locations = null;
	
	/**
	 * Creates a new instance of {@link SaftnetFetchTask}.
	 * @param configuration Alert configuration
	 */
	private SaftnetFetchTask(AlertConfiguration configuration) {
		
		super();
		
		this.configuration = configuration;
		
	}

	SaftnetFetchTask(AlertConfiguration configuration, byte unused) {
		this(configuration);
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		return this.fetch();
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		
		// This runs before the result check, so it happens whether or not the fetch succeeded.
		AlertConfiguration.access$2100(this.configuration);
		
		// Both fetches must succeed. A partial result is discarded and reported through the error
		// listener, if one is set.
		if (this.accountInfo != null && this.locations != null) {
			AlertConfiguration.access$600(this.configuration, this.accountInfo);
			AlertConfiguration.access$1000(this.configuration, this.locations);
		} else if (this.configuration.errorListener != null) {
			this.configuration.errorListener.onError();
		}
		
		// Settings are pushed in every case, including after a failed fetch.
		this.configuration.pushSettings();
		
	}

	/**
	 * Fetches account and location information.
	 * @return Always {@code null}
	 */
	private Void fetch() {

		try {
			
			String url;
			
			// Locale.US keeps the account ID in ASCII digits whatever the device locale.
			url = String.format(Locale.US, "saftnet/accounts/%1$d", this.configuration.saftnetAccountId);
			this.accountInfo = this.configuration.connector.fetchJson(url, "", SaftnetAccountInfo.class, TargetServer.MOBILE);
			
			// This request runs only if the account request did not throw. If this one throws,
			// accountInfo may be set while locations stays null.
			url = String.format(Locale.US, "saftnet/accounts/%1$d/locations", this.configuration.saftnetAccountId);
			this.locations = this.configuration.connector.fetchJson(url, "", SaftnetLocationEntry[].class, TargetServer.MOBILE);
			
		} catch (IOException e) {
			AlertConfiguration.logError(e);
		} catch (JsonParseException e) {
			AlertConfiguration.logError(e);
		}

		// Results travel through the fields, not the return value, for onPostExecute to read.
		return null;
		
	}
	
}
