/*
 * Test helpers that build a BaronWebConnector from the app's server strings and start the local
 * server before any connector is made.
 */
package com.bradanor.webapi;

import android.content.Context;

import com.lanvira.wx.R;

import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * A web connector set up as the app sets it up: the hosts and open credentials are the strings of
 * res/values/servers.xml in the order the app passes them, API version v1. Starts the stand-in
 * server they point at.
 */
final class StandInConnector {
	private StandInConnector() {
	}

	/**
	 * The open secret is a parameter, so a test can build details with a wrong one and see key
	 * issuing fail.
	 */
	static BaronWebConnector.BaronWebApiDetails details(String openSecret) {
		Context c = RuntimeEnvironment.getApplication();
		return new BaronWebConnector.BaronWebApiDetails(c.getString(R.string.server_id), c.getString(R.string.server_mobile),
				c.getString(R.string.server_mobile_secure), c.getString(R.string.server_g2), c.getString(R.string.server_textproducts),
				c.getString(R.string.bsalerts_app_key), openSecret, "v1", "test");
	}

	static BaronWebConnector connect(BaronWebConnector.AuthStore store) throws Exception {
		StandInServer.start();
		String secret = RuntimeEnvironment.getApplication().getString(R.string.bsalerts_shared_secret);
		// The log callback ignores every message.
		return new BaronWebConnector(store, details(secret), (level, text) -> { });
	}

	/** A connector whose store hands out a key that the keystore issued to it. */
	static BaronWebConnector signedIn() throws Exception {
		// The store reads auth[0] each time it is asked, so the key that initAuth issues on this
		// same connector can be filled in after construction.
		BaronWebConnector.Auth[] auth = new BaronWebConnector.Auth[1];
		BaronWebConnector c = connect(() -> auth[0]);
		auth[0] = c.initAuth();
		return c;
	}
}
