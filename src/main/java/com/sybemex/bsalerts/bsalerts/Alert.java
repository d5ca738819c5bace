/*
 * Holds one alert's message, issue time, BTI value, code, read flag and the names of the locations
 * it concerns. Lookups that turn those names into StnLocation objects take a Context so they can
 * reach the shared NotificationsManager and match by name against its stored locations. The phone
 * and image helpers build on getLocations. getAlertType instead reads the code from the
 * subscriptions of whichever stored location the manager yields first. getMessageText combines
 * these lookups with the issue date into either an HTML or a plain sentence.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Encapsulates an Alert. This class is also Serializable.
 */
public class Alert implements Serializable {

    private String alertId;
    /** Content/explanation of the alert */
    private String message;
    /** Time the alert was issued */
    private Date issueDate;
    /** The BTI value associated with the alert */
    private float bti = 0.0f;
   
    /**
     * Names matched against StnLocation.getName(). getLocations and getLocation treat null or
     * empty as no locations, but getLocationNamesString iterates this list directly and needs it
     * non-null.
     */
    private List<String> locationNames;
    /**
     * Key looked up in a location's subscriptions map by getAlertType.
     */
    private String code;
    
    /** Indicates that the alert has been read */
    private boolean read = false;

    public boolean isRead() {
        return read;
    }

    public String getAlertId() {
        return alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public float getBti() {
        return bti;
    }

    public void setBti(float bti) {
        this.bti = bti;
    }

    public List<String> getLocationNames() {
        return locationNames;
    }

    public void setLocationNames(List<String> locationNames) {
        this.locationNames = locationNames;
    }

    /**
     * Joins the raw names with ", " without checking them against stored locations; e.g. [A, B]
     * gives "A, B" and an empty list gives "".
     */
    public String getLocationNamesString() {
    	String locationName = "";
    	String delimiter = "";
    	for (String name : locationNames) {
    		locationName += delimiter + name;
    		delimiter = ", ";
    	}
    	return locationName;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Returns true as soon as any matched location has a non-empty phone string; false when no
     * names match or none has one.
     */
    public boolean associatedLocationHasPhone(Context context) {
        for (StnLocation location : getLocations(context)) {
            if ((location.getPhone() != null) && (location.getPhone().length() > 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the order produced by getLocations and the same non-null, non-empty phone test as
     * associatedLocationHasPhone.
     */
    public List<StnLocation> getLocationsWithPhone(Context context) {
        List<StnLocation> locations = getLocations(context);
        ArrayList<StnLocation> locationsWithPhone = new ArrayList<StnLocation>();

        for (StnLocation location : locations) {
            if ((location.getPhone() != null) && (location.getPhone().length() > 0)) {
                locationsWithPhone.add(location);
            }
        }

        return locationsWithPhone;
    }

    /**
     * Result follows the iteration order of the manager's map values, not the order of
     * locationNames. Names with no stored location are dropped, and a name listed twice still adds
     * each matching location once.
     */
    public List<StnLocation> getLocations(Context context) {
        ArrayList<StnLocation> returnLocations = new ArrayList<StnLocation>();
        if ((locationNames == null) || (locationNames.size() == 0)) {
            return returnLocations;
        }
        Collection<StnLocation> allLocations = ((NotificationsManager.getInstance(context)).getLocations()).values();
        for (StnLocation loc : allLocations) {
            if (locationNames.contains(loc.getName())) {
                returnLocations.add(loc);
            }
        }
        return returnLocations;
    }

    /**
     * Unlike getLocationNamesString, lists only names that matched a stored location, in map
     * order.
     */
    public String getLocationsListString(Context context) {
        String str = "";
        String separator = "";
        for (StnLocation loc : getLocations(context)) {
            str += separator + loc.getName();
            separator = ", ";
        }
        return str;
    }
    
    /**
     * Resolves only the first name in locationNames and returns null if the list is empty or no
     * stored location has that name.
     */
    public StnLocation getLocation(Context context) {
        if ((locationNames == null) || (locationNames.size() == 0)) {
            return null;
        }
        Collection<StnLocation> allLocations = ((NotificationsManager.getInstance(context)).getLocations()).values();
        String firstLocationName = locationNames.get(0);
        for (StnLocation loc : allLocations) {
            if (loc.getName().equals(firstLocationName)) {
                return loc;
            }
        }
        return null;
    }

    /** Passes the image of the first location of this alert that has one, or the default image, to the handler. */
    public void getFirstLocationImage(Context context, ImageCompletionHandler completionHandler) {
        // Locations for which BitmapManager.hasImage is false are skipped. The handler is given
        // the decoded default_loc drawable directly only when no location passes that check.
        List<StnLocation> locations = getLocations(context);
        for (StnLocation location : locations) {
            if (BitmapManager.hasImage(location.getUuid(), context)) {
                location.getImageWithCompletion(context, completionHandler);
                return;
            }
        }
        completionHandler.handle(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_loc));
    }

    /** Gets the image of the first location of this alert that has one, or the default image. */
    public Bitmap getFirstLocationImage(Context context) {
        // Synchronous counterpart of the method above, with the same selection rule and the same
        // default_loc fallback.
        List<StnLocation> locations = getLocations(context);
        for (StnLocation location : locations) {
            if (BitmapManager.hasImage(location.getUuid(), context)) {
                return location.getImage(context);
            }
        }
         return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_loc);
    }

    /** Gets a human-readable version of the date this alert was issued, e.g. "5 hours ago". */
    public String getFormattedTimeAgoString() {
        // Measures from the issue time to now, so issueDate must be non-null here; a minimum
        // resolution of 0 ms lets very recent alerts be reported in seconds.
        return (String) DateUtils.getRelativeTimeSpanString(getIssueDate().getTime(), (new Date()).getTime(), 0L);
    }

    /** Returns true if it has been more than 24 hours since this alert was issued, or false otherwise. */
    public boolean isOlderThan24Hours() {
        // 86,400,000 ms is 24 hours, and a null issueDate counts as not older. E.g. issued 25 h
        // ago, its time is below now minus 24 h, so the result is true.
        long oneDayInMillis = 86400000;
        return ((issueDate != null) && (issueDate.getTime() < ((new Date()).getTime() - oneDayInMillis)) ? true : false);
    }
    
    /** Returns the AlertType object corresponding to this alert */
    public AlertType getAlertType(Context context) {
        StnLocation firstAlertLocation;
        
        // Looks up the code in the subscriptions of the first stored location
        Collection<StnLocation> allLocations = (NotificationsManager.getInstance(context).getLocations()).values();
        // Takes the first location in the map's iteration order, whatever this alert's
        // locationNames hold. Returns null when the map is empty or that location has no
        // subscriptions map.
        firstAlertLocation = (allLocations.size() > 0 ? (StnLocation) allLocations.toArray()[0] : null);
        if ((firstAlertLocation == null) || (firstAlertLocation.getSubscriptions() == null)) {
            return null;
        }
        // Also returns null when code is absent from that map.
        return firstAlertLocation.getSubscriptions().get(code);
    }
    
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessageText(Context context, boolean html) {
        // Formats issueDate as month/day/year, 12-hour time with AM/PM and a zone abbreviation, in
        // US locale and the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy h:mm a zzz", Locale.US);
        df.setTimeZone(Calendar.getInstance().getTimeZone());
        String dfdate = df.format(this.getIssueDate());
        
        AlertType alertType = this.getAlertType(context);
        String alertName = "";
        if (alertType != null) {
            alertName = (alertType.getAlertTitle() != null) ? alertType.getAlertTitle() : "";
        }
        // Wording depends on the count of matched stored locations, so zero matches still reads
        // "this location".
        String locationString = this.getLocations(context).size() > 1 ? "these locations" : "this location";
        
        // The HTML form colours the title and the relative time, adds the absolute date and leaves
        // out the BTI.
        if (html) {
            String whenString = this.getFormattedTimeAgoString() != null ? this.getFormattedTimeAgoString() : "???";
            String dfdateString = dfdate != null ? dfdate : "";
            return "A <b><font color=#4ABEE6>" + alertName + "</font></b> was issued for " + locationString + " <b><font color=#828282>" + whenString + "</font></b> at " + dfdateString;
        } else {
            // The plain form has no absolute date and appends the BTI only when it is non-zero;
            // e.g. a BTI of 2.5 adds " with a BTI of 2.5".
            String alertMessage = "A " + alertName + " was issued for " + locationString + " " + this.getFormattedTimeAgoString();
            alertMessage += this.getBti() != 0 ? " with a BTI of " + this.getBti() : "";
            return alertMessage;
        }
    }
}
