/*
 * Keeps the app's Alert objects in memory and stores them as one JSON string under the key
 * "alerts" in a private SharedPreferences file. A single instance, created by the first
 * getInstance call, loads the list in its constructor. Each change made through updateAlertOrAdd
 * or deleteAlert matches alerts by alert id and then rewrites the whole list with save.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AlertStorageManager {
    private Context context;
    private ArrayList<Alert> alerts;
    /**
     * Built with the Context of the first caller and then kept; later getInstance calls ignore
     * their context argument.
     */
    private static AlertStorageManager instance = null;

    public static AlertStorageManager getInstance(Context context) {
        if(instance == null) {
            instance = new AlertStorageManager(context);
        }
        return instance;
    }

    public AlertStorageManager(Context context) {
        this.context = context;
        load();
    }

    public void save() {
        SharedPreferences datastore = this.context.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = datastore.edit();
        Gson gson = new Gson();
        String jsonString = gson.toJson(alerts);

        editor.putString("alerts", jsonString);
        // commit writes synchronously and returns whether it succeeded; the result is only logged.
        boolean didFinish = editor.commit();

        Log.e("", "Save (AlertStorageManager): " + (didFinish ? "worked" : "failed"));
    }

    public void load() {
        SharedPreferences datastore = this.context.getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE);
        String jsonString = datastore.getString("alerts", "");

        // When nothing is stored the result is an empty list, so the other methods can iterate
        // without a null check.
        if(jsonString == null || jsonString.length() == 0) {
            this.alerts = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            this.alerts = gson.fromJson(jsonString, new TypeToken<ArrayList<Alert>>(){}.getType());
        }
    }

    public void updateAlertOrAdd(Alert alert) {
        boolean didReplace = false;
        for(int i = 0; i < alerts.size(); i++) {
            if(alerts.get(i).getAlertId().equals(alert.getAlertId())) {
                didReplace = true;
                // Inserting at i and then removing i+1 replaces the match in place: [A, B, C] with
                // a new B becomes [A, B', B, C] and then [A, B', C]. Only the first match is
                // replaced, and with no match the alert is appended.
                this.alerts.add(i, alert);
                this.alerts.remove(i+1);
                break;
            }
        }

        if(!didReplace) {
            this.alerts.add(alert);
        }

        save();
    }

    public void deleteAlert(Alert alert) {
        for(int i = 0; i < this.alerts.size(); i++) {
            if(this.alerts.get(i).getAlertId().equals(alert.getAlertId())) {
                this.alerts.remove(i);
                break;
            }
        }

        save();
    }

    public Alert getAlertById(String id) {
        for(Alert a : this.alerts) {
            if(a.getAlertId().equals(id)) {
                return a;
            }
        }

        return null;
    }

    /**
     * Returns the stored list itself, so changes made through it are not persisted until save
     * runs.
     */
    public List<Alert> getAlerts() {
        return this.alerts;
    }
}
