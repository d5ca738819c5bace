/*
 * Gson serializer that writes an XmlDate as the JSON string given by its toString, the form
 * XmlDateDeserializer reads back through XmlDate's string constructor.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronTextProducts.XmlDate;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final class XmlDateSerializer implements JsonSerializer {
    private XmlDateSerializer() {
    }

    XmlDateSerializer(byte ignored) {
        this();
    }

    final public JsonElement serialize(Object src, Type typeofSrc, JsonSerializationContext context) {

        XmlDate date = (XmlDate) src;

        return new JsonPrimitive(date.toString());
    }
}
