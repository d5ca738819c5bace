/*
 * A Gson adapter that writes a DateTimeRange as a JSON string holding its toString text.
 */
package com.bradanor.webapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final class DateTimeRangeSerializer implements JsonSerializer<BaronTextProducts.DateTimeRange> {
	private DateTimeRangeSerializer() { };
	
	/**
	 * The byte argument is ignored; package code constructs the adapter through it.
	 */
	DateTimeRangeSerializer(byte b) {
		this();
	}
	
	@Override
	public final JsonElement serialize(BaronTextProducts.DateTimeRange src, Type typeOfSrc,
			JsonSerializationContext context) {
		return new JsonPrimitive(src.toString());
	}
};
