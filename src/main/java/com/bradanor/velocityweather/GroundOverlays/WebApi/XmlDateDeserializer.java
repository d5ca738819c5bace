/*
 * Gson deserializer that reads a JSON string primitive into an XmlDate through XmlDate's string
 * constructor and turns a date parse failure into a JsonParseException.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronTextProducts.XmlDate;
import com.bradanor.velocityweather.GroundOverlays.WebApi.Util.EvenSimplerDateFormat;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

final class XmlDateDeserializer implements JsonDeserializer {
    private XmlDateDeserializer() {
    }

    XmlDateDeserializer(byte ignored) {
        this();
    }

    final public Object deserialize(JsonElement json, Type typeofT, JsonDeserializationContext context) {

        return parseXmlDate(json);
    }

    private static XmlDate parseXmlDate(JsonElement json) {
        XmlDate result;
        try {
            result = new XmlDate(json.getAsJsonPrimitive().getAsString());
        } catch(EvenSimplerDateFormat.DateParseException ex) {
            // Only the exception's text is kept; the original exception is not chained as a cause.
            throw new JsonParseException(ex.toString());
        }
        return result;
    }
}
