/*
 * Gson adapter that writes a BaronTextProducts$DateTimeRange as a JSON string taken from its
 * toString, the counterpart of the string constructor used when reading.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final class DateTimeRangeSerializer implements JsonSerializer {
    @Override
    public final JsonElement serialize(Object o, Type type, JsonSerializationContext ctx) {
        // The cast assumes the adapter is registered only for DateTimeRange; any other type throws
        // ClassCastException.
        final BaronTextProducts$DateTimeRange dtr = (BaronTextProducts$DateTimeRange)o;
        return new JsonPrimitive(dtr.toString());
    }
}
