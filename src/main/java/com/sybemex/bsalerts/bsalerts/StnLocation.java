/*
 * A Serializable record of one alert location, passed to screens through intents and kept by
 * NotificationsManager. updateWithData refreshes the fields that come from the alert service's
 * JSON. Phone, address, flags and subscriptions are set through plain setters. Images are not held
 * in the object: the image methods go to BitmapManager, keyed by uuid.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An alert location of the subscriber: its name (the server's label), the server's location id
 * (uuid), the point, the alert types subscribed there (keyed by alert code) and the details kept
 * only on the device (phone, address, image).
 */
public class StnLocation implements Serializable {
    private String name;
    private String uuid;
    private double lat;
    private double lng;
    private String phone;
    private String addressAndZip;
    private boolean enabled;
    private boolean checked;
    private boolean isDefault;
    /**
     * Set when the object is built and never changed by this class.
     */
    private Date createDate = new Date();
    /**
     * Never null: setSubscriptions replaces a null argument with an empty map.
     */
    private HashMap<String, AlertType> subscriptions = new HashMap<String, AlertType>();

    public StnLocation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddressAndZip() {
        return addressAndZip;
    }

    public void setAddressAndZip(String addressAndZip) {
        this.addressAndZip = addressAndZip;
    }

    /** True while the location is stored on the server (alerts are sent for it). */
    public boolean isEnabled() {
        return enabled;
    }

    public void setIsEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public HashMap<String, AlertType> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(HashMap<String, AlertType> subscriptions) {
        this.subscriptions = subscriptions != null ? subscriptions : new HashMap<String, AlertType>();
    }

    /**
     * Takes the label, location id, active flag and GeoJSON point of a location as the alert
     * service lists it.
     */
    public void updateWithData(JSONObject data) {
        // optString with a fallback keeps the current name or uuid when the key is missing. active
        // defaults to true, so a listing without it marks the location enabled.
        name = data.optString("label", name);
        uuid = data.optString("location_id", uuid);
        enabled = data.optBoolean("active", true);
        try {
            // location_value is itself a JSON string holding a GeoJSON point, so it is parsed a
            // second time. GeoJSON lists longitude first: [-86.59, 34.73] gives lng -86.59 and lat
            // 34.73.
            JSONArray coordinates = new JSONObject(data.getString("location_value")).getJSONArray("coordinates");
            lng = coordinates.getDouble(0);
            lat = coordinates.getDouble(1);
        } catch (Exception e) {
            // no readable point: the stored one stays
        }
    }

    // The image is kept by BitmapManager under the location's uuid.

    public Bitmap getImage(Context context) {
        return BitmapManager.getImage(uuid, context);
    }

    /**
     * Passes the bitmap straight through, on whatever thread BitmapManager calls back.
     */
    public void getImageWithCompletion(Context context, ImageCompletionHandler handler) {
        BitmapManager.getImageWithCompletion(uuid, context, handler);
    }

    /** Loads the image into the cache, then calls the handler on the main thread. */
    public void getImageWithCompletion(Context context, final CompletionHandler handler) {
        // The Handler is bound to the main looper here, so the completion runs on the main thread
        // whatever thread BitmapManager answers on. The bitmap itself is dropped.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        BitmapManager.getImageWithCompletion(uuid, context, new ImageCompletionHandler() {
            @Override
            public void handle(Bitmap bitmap) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.handle();
                    }
                });
            }
        });
    }

    public void saveImage(Bitmap bitmap, Context context) {
        BitmapManager.setImage(uuid, bitmap, context);
    }
}
