// Stand-in for Google Maps (play-services-maps): com.google.android.gms.maps.MapsInitializer.
// Readies the maps classes before a map exists: it keeps the application context, which bitmap
// descriptors made from resources are decoded with, and answers 0 (success).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private static volatile Context appContext;

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        // Always 0 here; the real one can report that Google Play services is missing.
        return 0;
    }

    static Context context() {
        return appContext;
    }
}
