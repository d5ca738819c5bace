/*
 * Stand-in for the Reveal SDK's com.stepleaderdigital.reveal.Reveal (nearby-beacon reporting).
 * Nothing is scanned or sent from this host: start() checks the key and logs.
 */
package com.stepleaderdigital.reveal;

import android.app.Application;
import android.util.Log;

public final class Reveal {
    private static Reveal instance;

    private String apiKey;

    private Reveal() {
    }

    public static synchronized Reveal getInstance() {
        if (instance == null)
            instance = new Reveal();
        return instance;
    }

    public void setAPIKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void start(Application application) {
        if (apiKey == null || apiKey.length() == 0)
            throw new IllegalStateException("Reveal: no API key set");
        Log.d("Reveal", "started for " + application.getPackageName() + "; nothing is sent from this host");
    }
}
