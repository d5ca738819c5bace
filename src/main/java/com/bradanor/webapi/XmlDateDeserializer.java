/*
 * Reads a JSON string into a BaronTextProducts.XmlDate for Gson by passing the text to the XmlDate
 * constructor. A DateParseException becomes a JsonParseException that carries only the exception's
 * toString text, not its cause.
 */
package com.bradanor.webapi;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

final class XmlDateDeserializer implements JsonDeserializer
{
  private XmlDateDeserializer()
  {
  }

  XmlDateDeserializer(byte paramByte)
  {
    this();
  }

  public final Object deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext)
  {
    return parseXmlDate(paramJsonElement);
  }

  private static BaronTextProducts.XmlDate parseXmlDate(JsonElement paramJsonElement)
  {
    BaronTextProducts.XmlDate localXmlDate;
    try
    {
      // A JSON object or array here fails getAsJsonPrimitive before any date parsing happens.
      localXmlDate = new BaronTextProducts.XmlDate(paramJsonElement.getAsJsonPrimitive().getAsString());
    }
    catch (Util.EvenSimplerDateFormat.DateParseException localDateParseException)
    {
      JsonParseException localJsonParseException = new JsonParseException(localDateParseException.toString());
      throw localJsonParseException;
    }
    return localXmlDate;
  }
}
