/*
 * Static, mutable switches and handlers, shared by all alert screens for the life of the process.
 * The host sets the fields directly, and the screens read them when they start.
 */
package com.sybemex.bsalerts.bsalerts;

import com.google.android.gms.maps.model.LatLng;

/**
 * How the host app sets up the alert screens and the alert service client.
 */
public class UniversalSettings {
    /** A switch in the preferences turns alerts on and off (instead of the settings menu). */
    public static boolean addRegisterToggleToPreferences = false;
    public static boolean backButtonAlertsContainer = false;
    public static boolean centerToolbarTitleText = false;
    public static boolean customPreferenceArrows = false;
    public static boolean darkBlueTabSelector = false;
    /** The locations tab is the default-locations screen (search and add cities). */
    public static boolean defaultLocationsLayout = false;
    /** On an invalid access key, purgedKeyHandler is told instead of new keys being made. */
    public static boolean disableAccessKeyRegenerate = false;
    public static boolean switchesOnPreferencesCell = false;
    public static boolean showMapButtonInAlertDetails = false;

    public static PurgedKeyHandler purgedKeyHandler = null;
    /**
     * AlertDetailsActivity shows its map button only when showMapButtonInAlertDetails is true and
     * this is not null.
     */
    public static MapButtonHandler mapButtonHander = null;

    public interface PurgedKeyHandler {
        void purgeAccessKey();
    }

    public interface MapButtonHandler {
        /**
         * Receives one point per location of the alert, which may be an empty array.
         */
        void showMapAtLatLon(LatLng[] latLon);
    }
}
