package com.bradanor.velocityweather.Core;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance of a product: its time and, for text products, its JSON data.
 */
public class ProductInstance {
    private final String time;
    private final Object json;

    /**
     * @param time The instance's time, or null.
     * @param json A JSONObject, a JSONArray, or null.
     */
    public ProductInstance(String time, Object json) {
        this.time = time;
        this.json = json;
    }

    public String getTime() {
        return time;
    }

    /**
     * The data as an object; for an array, its first object; otherwise null.
     */
    public JSONObject getJSONObject() {
        if (json instanceof JSONArray) {
            return ((JSONArray) json).optJSONObject(0);
        }
        return json instanceof JSONObject ? (JSONObject) json : null;
    }

    /**
     * The data as an array: an array as it is, an object as a one-element array, nothing as an
     * empty array.
     */
    public JSONArray getJSONArray() {
        if (json instanceof JSONArray) {
            return (JSONArray) json;
        }
        JSONArray array = new JSONArray();
        if (json != null) {
            array.put(json);
        }
        return array;
    }
}
