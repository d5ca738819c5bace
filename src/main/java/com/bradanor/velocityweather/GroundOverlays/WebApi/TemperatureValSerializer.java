/*
 * Gson serializer that writes a BaronTextProducts.TemperatureVal as a JSON object, leaving out
 * null units and any temperature at or below -1000.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final class TemperatureValSerializer implements JsonSerializer {
    private TemperatureValSerializer() {
    }

    TemperatureValSerializer(byte ignored) {
        this();
    }

    final public JsonElement serialize(Object src, Type typeofSrc, JsonSerializationContext context) {
        BaronTextProducts.TemperatureVal temp = (BaronTextProducts.TemperatureVal) src;

        JsonObject obj = new JsonObject();
        if (null != temp.units) {
            obj.addProperty("units", temp.units);
        }
        // Example: -40.0 is written, while -1000.0 or -1500.0 leaves the key out.
        if(temp.value > -1000.0f) {
            obj.addProperty("value", temp.value);
        }
        if(temp.dew_point > -1000.0f) {
            obj.addProperty("dew_point", temp.dew_point);
        }
        if(temp.heat_index > -1000.0f) {
            obj.addProperty("heat_index", temp.heat_index);
        }
        if(temp.wind_chill > -1000.0f) {
            obj.addProperty("wind_chill", temp.wind_chill);
        }

        return obj;
    }
}
