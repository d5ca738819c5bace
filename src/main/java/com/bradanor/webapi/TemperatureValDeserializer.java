/*
 * Turns a JSON object into a BaronTextProducts.TemperatureVal for Gson. The units string is copied
 * only when present. Each of value, dew_point, heat_index and wind_chill is read as a float, or
 * set to BaronTextProducts.MISSING_TEMPERATURE_VALUE when the key is absent, so a missing reading
 * is never left at the float default of zero. A ClassCastException raised while reading is
 * rethrown as a JsonParseException, keeping the original as its cause.
 */
package com.bradanor.webapi;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

final class TemperatureValDeserializer implements JsonDeserializer
{
  private TemperatureValDeserializer()
  {
  }

  /**
   * The byte argument is ignored; it only gives code in this package a way to reach the private
   * constructor.
   */
  TemperatureValDeserializer(byte paramByte)
  {
    this();
  }

  public final Object deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext)
  {
    return parseTemperatureVal(paramJsonElement);
  }

  private static BaronTextProducts.TemperatureVal parseTemperatureVal(JsonElement paramJsonElement)
  {
    try
    {
      BaronTextProducts.TemperatureVal localTemperatureVal = new BaronTextProducts.TemperatureVal();
      JsonObject localJsonObject = paramJsonElement.getAsJsonObject();
      JsonElement localJsonElement = localJsonObject.get("units");
      // When "units" is absent the field keeps whatever the TemperatureVal constructor set.
      if (localJsonElement != null)
        localTemperatureVal.units = localJsonElement.getAsString();
      localJsonElement = localJsonObject.get("value");
      if (localJsonElement != null)
        localTemperatureVal.value = localJsonElement.getAsFloat();
      else
        localTemperatureVal.value = BaronTextProducts.MISSING_TEMPERATURE_VALUE;
      localJsonElement = localJsonObject.get("dew_point");
      if (localJsonElement != null)
        localTemperatureVal.dew_point = localJsonElement.getAsFloat();
      else
        localTemperatureVal.dew_point = BaronTextProducts.MISSING_TEMPERATURE_VALUE;
      localJsonElement = localJsonObject.get("heat_index");
      if (localJsonElement != null)
        localTemperatureVal.heat_index = localJsonElement.getAsFloat();
      else
        localTemperatureVal.heat_index = BaronTextProducts.MISSING_TEMPERATURE_VALUE;
      localJsonElement = localJsonObject.get("wind_chill");
      if (localJsonElement != null)
        localTemperatureVal.wind_chill = localJsonElement.getAsFloat();
      else
        localTemperatureVal.wind_chill = BaronTextProducts.MISSING_TEMPERATURE_VALUE;
      return localTemperatureVal;
    }
    catch (ClassCastException localClassCastException)
    {
      throw new JsonParseException("Cannot parse temperature", localClassCastException);
    }
  }
}
