/*
 * Holds replaceable UI texts as public fields, plus two lists of per-alert-type overrides, in one
 * instance created on first use. The setters push a new pair to the front of a list and the
 * getters scan from the front. The latest value set for an id therefore wins, while older pairs
 * stay in the list.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.ArrayList;

/**
 * The texts the alert screens show, which the host app may replace, and its own titles and
 * descriptions of alert types (looked up by the alert type's id).
 */
public class StringManager {
    /**
     * getInstance creates it on the first call, with no locking.
     */
    private static StringManager instance = null;

    public String containerTabInboxText = "Inbox";
    public String containerTabLocationsText = "Locations";
    public String containerTabPreferencesText = "Preferences";
    public String addLocationPopupMessage = "Your location was added. You will receive alerts for it.";
    public String alertDefaultLocationsLocationText = "Location";
    public String alertDefaultLocationsAlertsText = "Alerts";
    public String searchBoxHintText = "Add a city or zip code";
    public String youHaveNoAlertsTodayMessage = "You have no alerts today";
    public String youHaveNoAlertsRecentMessage = "You have no recent alerts";
    public String loggedOutMessagesPreferences = "Enable alerts to choose the alert types you receive.";

    private final ArrayList<StringPairHolder> titles = new ArrayList<StringPairHolder>();
    private final ArrayList<StringPairHolder> descriptions = new ArrayList<StringPairHolder>();

    public static StringManager getInstance() {
        if (instance == null) {
            instance = new StringManager();
        }
        return instance;
    }

    public void setTitleForAlertTypeId(String alertTypeId, String title) {
        put(titles, alertTypeId, title);
    }

    public void setDescriptionForAlertTypeId(String alertTypeId, String description) {
        put(descriptions, alertTypeId, description);
    }

    /** The host's title for this alert type, or null when it gives none. */
    public String getTitleForAlertTypeId(String alertTypeId) {
        return find(titles, alertTypeId);
    }

    /** The host's description for this alert type, or null when it gives none. */
    public String getDescriptionForAlertTypeId(String alertTypeId) {
        return find(descriptions, alertTypeId);
    }

    private void put(ArrayList<StringPairHolder> pairs, String key, String value) {
        StringPairHolder pair = new StringPairHolder(this);
        pair.key = key;
        pair.value = value;
        // Inserting at index 0 makes the newest pair the first one find meets. For example,
        // setting "tw" to A and then to B returns B.
        pairs.add(0, pair);
    }

    private static String find(ArrayList<StringPairHolder> pairs, String key) {
        for (StringPairHolder pair : pairs) {
            // The lookup is an exact, case-sensitive linear scan. An id that was never set returns
            // null, meaning no override.
            if (pair.key.equals(key)) {
                return pair.value;
            }
        }
        return null;
    }
}
