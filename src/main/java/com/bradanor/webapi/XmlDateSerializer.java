/*
 * Writes a BaronTextProducts.XmlDate to Gson as a JSON string holding its toString() text; any
 * other object type fails the cast.
 */
package com.bradanor.webapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final class XmlDateSerializer implements JsonSerializer
{
  private XmlDateSerializer()
  {
  }

  XmlDateSerializer(byte paramByte)
  {
    this();
  }

  public final JsonElement serialize(Object paramObject, Type paramType, JsonSerializationContext paramJsonSerializationContext)
  {
    BaronTextProducts.XmlDate localXmlDate = (BaronTextProducts.XmlDate)paramObject;
    return new JsonPrimitive(localXmlDate.toString());
  }
}
