/*
 * Gson deserializer that builds a BaronTextProducts.TemperatureVal from a JSON object with
 * optional units, value, dew_point, heat_index and wind_chill keys. Any missing numeric key is
 * filled with BaronTextProducts.MISSING_TEMPERATURE_VALUE.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronTextProducts.TemperatureVal;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

final class TemperatureValDeserializer implements JsonDeserializer {
    private TemperatureValDeserializer() {
    }

    /**
     * Package-visible entry to the private constructor; the byte argument is unused.
     */
    TemperatureValDeserializer(byte ignored) {
        this();
    }

    final public Object deserialize(JsonElement json, Type typeofT, JsonDeserializationContext context) {

        return parseTemperature(json);
    }
    
    private static TemperatureVal parseTemperature(JsonElement json) {
        try {
            TemperatureVal temp = new TemperatureVal();

            JsonObject obj = json.getAsJsonObject();

            JsonElement prop;

            prop = obj.get("units");
            // units keeps its default when the key is absent.
            if(null != prop) temp.units = prop.getAsString();

            prop = obj.get("value");
            // Only value treats an explicit JSON null like an absent key; the other three numeric
            // fields check only for absence.
            if (null != prop && !prop.isJsonNull()) {
                temp.value = prop.getAsFloat();
            } else {
                temp.value = BaronTextProducts.MISSING_TEMPERATURE_VALUE;
            }

            prop = obj.get("dew_point");
            if (null != prop){
                temp.dew_point = prop.getAsFloat();
            } else {
                temp.dew_point = BaronTextProducts.MISSING_TEMPERATURE_VALUE;
            }

            prop = obj.get("heat_index");
            if (null != prop) {
                temp.heat_index = prop.getAsFloat();
            } else {
                temp.heat_index = BaronTextProducts.MISSING_TEMPERATURE_VALUE;
            }

            prop = obj.get("wind_chill");
            if(null != prop) {
                temp.wind_chill = prop.getAsFloat();
            } else {
                temp.wind_chill = BaronTextProducts.MISSING_TEMPERATURE_VALUE;
            }

            return temp;
        } catch (ClassCastException ex) {
            // The cause is kept, and Gson callers see a JsonParseException.
            throw new JsonParseException("Cannot parse temperature", ex);
        }
    }
}
