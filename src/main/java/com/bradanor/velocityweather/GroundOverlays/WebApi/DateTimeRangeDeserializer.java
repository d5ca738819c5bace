/*
 * Gson adapter that turns a JSON string into a BaronTextProducts$DateTimeRange by passing the text
 * to its constructor. A date parse failure is rethrown as JsonParseException, so Gson reports it
 * as malformed input.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

final class DateTimeRangeDeserializer implements JsonDeserializer {
    @Override
    public final Object deserialize(JsonElement p, Type type, JsonDeserializationContext ctx) {
        // getAsJsonPrimitive throws for objects and arrays, so only primitive values get past this
        // line.
        final JsonPrimitive primitive = p.getAsJsonPrimitive();

        try {
            return new BaronTextProducts$DateTimeRange(primitive.getAsString());
        } catch (Util$EvenSimplerDateFormat$DateParseException e) {
            throw new JsonParseException(e.toString());
        }
    }
}
