/*
 * A Gson adapter that reads a DateTimeRange from a JSON string through its string constructor and
 * rethrows a DateParseException as a JsonParseException.
 */
package com.bradanor.webapi;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

final class DateTimeRangeDeserializer implements JsonDeserializer<BaronTextProducts.DateTimeRange> {
	private DateTimeRangeDeserializer() {		
	};
	
	DateTimeRangeDeserializer(byte b) {
		this();
	}
	
	@Override
	public final BaronTextProducts.DateTimeRange deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		try {
			// getAsJsonPrimitive throws if the element is an object or array.
			return new BaronTextProducts.DateTimeRange(json.getAsJsonPrimitive().getAsString());
		}
		catch (Util.EvenSimplerDateFormat.DateParseException e)
		{
			throw new JsonParseException(e.toString());
		}
	}
};
