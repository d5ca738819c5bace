/*
 * Writes a BaronTextProducts.TemperatureVal as a JSON object for Gson, adding only the members
 * that hold data. The units string is written when it is non-null, and each numeric reading only
 * when it is above -1000, so an object with no usable readings serializes as {}.
 */
package com.bradanor.webapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final class TemperatureValSerializer implements JsonSerializer
{
  private TemperatureValSerializer()
  {
  }

  TemperatureValSerializer(byte paramByte)
  {
    this();
  }

  public final JsonElement serialize(Object paramObject, Type paramType, JsonSerializationContext paramJsonSerializationContext)
  {
    // Any object other than a TemperatureVal fails this cast with a ClassCastException.
    BaronTextProducts.TemperatureVal localTemperatureVal = (BaronTextProducts.TemperatureVal)paramObject;
    JsonObject localJsonObject = new JsonObject();
    if (localTemperatureVal.units != null)
      localJsonObject.addProperty("units", localTemperatureVal.units);
    if (localTemperatureVal.value > -1000.0F)
      localJsonObject.addProperty("value", Float.valueOf(localTemperatureVal.value));
    if (localTemperatureVal.dew_point > -1000.0F)
      localJsonObject.addProperty("dew_point", Float.valueOf(localTemperatureVal.dew_point));
    if (localTemperatureVal.heat_index > -1000.0F)
      localJsonObject.addProperty("heat_index", Float.valueOf(localTemperatureVal.heat_index));
    if (localTemperatureVal.wind_chill > -1000.0F)
      localJsonObject.addProperty("wind_chill", Float.valueOf(localTemperatureVal.wind_chill));
    return localJsonObject;
  }
}
