/*
 * Holds the plain data classes that Gson fills from the web service JSON responses and writes back
 * out, plus the shared Gson instance configured for them. Many product responses share one wrapper
 * shape: a root field named after the product holds a group, and that group's data field holds one
 * report or an array of reports. Two string forms need custom handling: XmlDate timestamps and the
 * DateTimeRange keys of extended forecast series, both parsed and printed in UTC. TemperatureVal
 * has its own adapter so that an absent heat index, dew point or wind chill becomes
 * MISSING_TEMPERATURE_VALUE. Callers should decode with the static gson field, since a plain Gson
 * instance would not apply these adapters.
 */
package com.bradanor.webapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 GSON objects for JSON responses from the web services.  These objects are
 deserialized using Google's GSON library.
 */
public class BaronTextProducts {

  /**
   * Sentinel that TemperatureValDeserializer stores when an optional temperature field is absent;
   * it is unboxed into primitive float fields, so callers compare against -9999.0f.
   */
  public static final Float MISSING_TEMPERATURE_VALUE = -9999.0f;

  public static class Val {
    public float value;
    public String units;
  }

  public static class WindVal {
    public float speed;
    public float gust;
    public int dir;
    public String speed_units;
    public String dir_units;
  }

  /**
   * Adds the text label alongside the numeric value and units inherited from Val.
   */
  public static class CloudCoverVal extends Val {
    public String text;
  }

  /**
   * When built by TemperatureValDeserializer, dew_point, wind_chill and heat_index hold
   * MISSING_TEMPERATURE_VALUE if the JSON omitted them, never the float default of zero.
   */
  public static class TemperatureVal extends Val {
    public float dew_point;
    public float wind_chill;
    public float heat_index;
  }

  public static class AccumVal {
    public float liquid;
    public String units;
  }

  public static class PrecipChanceVal {
    public Val probability;
  }

  public static class WeatherCode {
    public String text;
    public String value;
  }
  
  public static class AlertPolygon {
    public String code;
    public String name;
    public Geometry geometry;
    public XmlDate valid_end;
    public static class Geometry {
      public float[][] coordinates;
    }
  }
  
  public static class AlertLocation {
    public String label;
    public String point;
  }

  public static class SunInfo {
    public XmlDate sunrise;
    public XmlDate sunset;
    public int day_length_diff;
    public DayLength day_length;
  }

  public static class DayLength {
    public int hour;
    public int minutes;
  }

  /**
   * Gson builds this class through its no-argument constructor, so min and max keep -9999.0f
   * whenever the response leaves them out, matching MISSING_TEMPERATURE_VALUE.
   */
  public static class TemperatureLimits {
    public String units = null;
    public float min = -9999.0f;
    public float max = -9999.0f;
  }

  public static class Alert {
    public String code;
    public String type;
    public XmlDate issue_time;
    public XmlDate expire_time;
    public AlertLocation[] location;
    public String template_values;
  }

  public static class AlertMessage {
    public String id;
    public Alert alert;
    public String message;
  }

  public static class StationDetails {
    public String id;
    public String name;
    public int priority;
    public float[] coordinates;
    public Val elev;
  }

  public static class ImageTimeSpec {
    public XmlDate time;
    public XmlDate[] valid_times;
  }

  public static class Metar {
    public ReportGroup metars;
    public static class ReportGroup {
      public Report data;
    }

    public static class Report {
      public XmlDate issuetime;
      public StationDetails station;
      public boolean daylight;
      public Val visibility;
      public Val relative_humidity;
      public WindVal wind;
      public WeatherCode weather_code;
      public TemperatureVal temperature;
      public Val pressure;
      public String raw_metar;
    }
  }

  /**
   * Same metars wrapper as Metar, but data is an array of reports, so one response can carry
   * several stations.
   */
  public static class MetarList {
    public ReportGroup metars;

    public static class ReportGroup {
      public Metar.Report[] data;
    }
  }

  public static class ZoneForecast {
    public ReportGroup zonefc;

    public static class ReportGroup {
      public Report data;
    }

    public static class Report {
      public XmlDate expires;
      public Forecast[] forecast;
    }

    public static class Forecast {
      public String date;
      public Weather[] weather;
    }

    public static class Weather {
      public String period;
      public String text;
    }
  }

  public static class NDFDHourly {
    public ReportGroup ndfd_hourly;

    public static class ReportGroup {
      public NDFDHourly.Report data;
    }

    public static class Report {
      public XmlDate valid_begin;
      public XmlDate valid_end;
      public boolean daylight;
      public TemperatureVal temperature;
      public Val relative_humidity;
      public WindVal wind;
      public PrecipChanceVal precipitation;
      public CloudCoverVal cloud_cover;
      public WeatherCode weather_code;
    }
  }

  /**
   * Base for the two basic forecast products; it has no root field of its own, so getData returns
   * null here and each subclass returns the report under its own root key.
   */
  public static class FDBasic {
    public Report getData() {
      return null;
    }

    public static class ReportGroup {
      public Report data;
    }

    public static class Report {
      public SunInfo sun;
      public SubReport daytime;
      public SubReport nighttime;
      public TemperatureLimits temperature;
    }

    public static class SubReport {
      public TemperatureVal temperature;
      public Val relative_humidity;
      public WindVal wind;
      public PrecipData precipitation;
      public CloudCoverVal cloud_cover;
      public WeatherCode weather_code;
    }

    public static class PrecipData {
      public AccumVal accumulation;
      public Val probability;
    }
  }

  public static class UDFDBasic extends FDBasic {
    public ReportGroup udfd_basic;

    @Override
    public Report getData() {
      // A response without the udfd_basic key leaves the group null, and the result is then null
      // rather than an exception.
      return (udfd_basic == null) ? null : udfd_basic.data;
    }
  }

  public static class NDFDBasic extends FDBasic {
    public ReportGroup ndfd_basic;

    @Override
    public Report getData() {
      // Same lookup as UDFDBasic but under the ndfd_basic key, so callers can treat both products
      // through FDBasic.getData.
      return (ndfd_basic == null) ? null : ndfd_basic.data;
    }
  }

  public static class NDFDExt {
    public ReportGroup ndfd_extended;

    public static class ReportGroup {
      public Report data;
    }

    public static class Report {
      public SunInfo sun;

      /**
       * Each series maps a time range to its value; because DateTimeRange orders by start,
       * iterating a map walks the series in time order. The JSON object keys are range strings,
       * which Gson turns into DateTimeRange through the registered deserializer.
       */
      public TreeMap<DateTimeRange, Val> precipitation;
      public TreeMap<DateTimeRange, Val> temperature;
      public TreeMap<DateTimeRange, Val> dew_point;
      public TreeMap<DateTimeRange, Val> relative_humidity;
      public TreeMap<DateTimeRange, Val> precip_probability;
      public TreeMap<DateTimeRange, Val> wind_speed;
      public TreeMap<DateTimeRange, Val> wind_dir;
      public TreeMap<DateTimeRange, Val> gust;

      public TreeMap<DateTimeRange, Val> max_temp;

      public TreeMap<DateTimeRange, CloudCoverVal> cloud_cover;
      public TreeMap<DateTimeRange, WeatherCode> weather_code;
    }
  }

  public static class PolygonAlertInfo {
    public Report alert;

    public static class Report {
      public AlertPolygon[] data;
      public Meta meta;
    }
    
    public static class Meta {
      public XmlDate from;
    }
  }
  
  public static class PolygonAlertInfoV1 {
    public Report polyalert;

    public static class Report {
      public AlertPolygon[] data;
      public Meta meta;
    }
    /**
     * Paging details for the polygon alert list; page and pages are read as plain integers with
     * zero when absent.
     */
    public static class Meta {
        public int page;
        public int pages;
    }
  }

  public static class NWSAlertInfo {
    public AlertGroup alert;

    public static class AlertGroup {
      public NWSAlert[] data;
    }
  }

  public static class NWSAlert {
    public String code;
    public String text;
    public XmlDate valid_end;
    public String type;
  }

  public static class GeocodeLookupResult {
    public EntryGroup geocode;

    public static class EntryGroup {
      public Entry[] data;
    }

    public static class Entry {
    	public double[] coordinates;
    	public String country;
    	public String state; 
    	public String city; 
    	public String county;
    	public String street;
    	public String postal;
    }
  }

  public static class UTCOffsetResult {
    public ReportGroup utc_offset;

    public static class ReportGroup {
      public Report data;
    }

    public static class Report {
      public String utc_offset;
      public String timezone;
      public String zoneinfo_name;
      public boolean is_dst;
    }
  }
  
  public static class SharedKeyParams {
    /**
     * The only constructor takes the secret, so a caller must supply it when building the request
     * body.
     */
    public SharedKeyParams(String secret) {
      open_shared_key_secret = secret;
    }
    
    public String open_shared_key_secret;  // public facing shared key secret
  }
  
  public static class SharedKey {
    public String key;
    public String secret;
    public String app_key;
    public String parent_access_key;
    public String context;
    public boolean enabled;
    public XmlDate created;
  }
  
  public static class UploadInfo {
    public String text;
    public String name;
    public double[] coordinates;
    public Author author;
    public String[] tags;
    
    public static class Author {
      /**
       * The two-argument form sets phone to null explicitly; the three-argument form chains here
       * first and then overwrites phone.
       */
      public Author(String _name, String _email) {
        name = _name; email = _email; phone = null;
      }
      
      public Author(String _name, String _email, String _phone) {
        this(_name, _email);
        phone = _phone;
      }
      
      public String name;
      public String email;
      public String phone;
    }
  }
  
  public static class UploadResult {
    public StoredObject object;
    
    public static class StoredObject {
      public String id;
      public String name;
      public String bucket;
      public String type;
      public Content content;
      public XmlDate posted;
    }
    
    public static class Content {
      public OriginalContent original;
    }

    public static class OriginalContent {
      public long size;
      public String url;
    }
  }
  
  /**
   Simple representation of a geographic location as latitude and longitude.
   */
  public static class LatLon {
    
    /**
     Initializes a new geographic LatLon object with the specified latitude and
     longitude.
     @param _lat Latitude in decimal degrees.
     @param _lon Longitude in decimal degrees.
     */
    public LatLon(double _lat, double _lon) { lat = _lat; lon = _lon; }
    
    /**
     * Each coordinate may differ by at most 1e-6 degrees, inclusive; for example lat 10.0000005
     * against 10.0000010 differs by 5e-7 and passes. A null argument returns false instead of
     * throwing.
     */
    public boolean equalsApproximately(LatLon other) {
      final double maxDelta = 1e-6;
      return (other != null &&
              // Make sure latitude and longitude are reasonably close.
              Math.abs(lat - other.lat) <= maxDelta &&
              Math.abs(lon - other.lon) <= maxDelta);
    }
    
    public final double lat, lon;
  }

  /**
   * Time span used as the key of the NDFDExt series maps; its string form is the start and end
   * joined by an underscore.
   */
  static public class DateTimeRange implements Comparable<DateTimeRange> {
    // Text format for date times used in web API NDFDExt response date ranges.
    private static final Util.EvenSimplerDateFormat rangeFormat =
        new Util.EvenSimplerDateFormat(
            "yyyy-MM-DD HH:mm",
            TimeZone.getTimeZone("UTC"));

    public DateTimeRange(Date s, Date e) {
      start = s;
      end = e;
    }

    // Parses a range written as "start_end".
    public DateTimeRange(String rangeStr)
        throws Util.EvenSimplerDateFormat.DateParseException {

      // The underscore must exist before parsing; without it the constructor throws at offset -1
      // so the deserializer can report the bad text.
      int sep = rangeStr.indexOf('_');
      if (sep == -1) {
        throw new Util.EvenSimplerDateFormat.DateParseException(rangeStr, -1);
      }
      // Start is read from offset 0 and end from just past the separator; with a 16-character
      // start such as the rangeFormat pattern, the separator sits at index 16 and the end is
      // parsed from index 17.
      start = rangeFormat.parse(rangeStr, 0);
      end = rangeFormat.parse(rangeStr, sep + 1);
    }

    /**
     * Produces the same "start_end" layout the string constructor reads, so a range printed here
     * parses back to equal dates.
     */
    public String toString() {
      return rangeFormat.format(start) + "_" + rangeFormat.format(end);
    }

    @Override
    public int compareTo(DateTimeRange that) {
      // Only start is compared, so two ranges with the same start but different ends count as
      // equal; in a TreeMap the second put replaces the first value and keeps the first key.
      return start.compareTo(that.start);
    }

    public Date start, end;
  }

  /**
   * A Date built by parsing the service timestamp text, so response fields can be typed as XmlDate
   * and still used wherever a Date is expected.
   */
  public static class XmlDate extends Date {
    public XmlDate(String text)
        throws com.bradanor.webapi.Util.EvenSimplerDateFormat.DateParseException {
      // The parsed Date's milliseconds are passed to the superclass, so the parse has to finish
      // before this object exists; a parse error propagates and no XmlDate is created.
      super(xmlDateTimeFormat.parse(text).getTime());
    }

    /**
     * Overrides Date's default text so that printing or serializing gives back the service's own
     * timestamp layout.
     */
    public String toString() {
      return xmlDateTimeFormat.format(this);
    }
  }

  /**
   Serializer allowing Google's GSON library to write DateTimeRange objects
   as their string form.
   */
  private static class DateTimeRangeSerializer
      implements JsonSerializer<DateTimeRange> {
    @Override
    public JsonElement serialize(
        DateTimeRange src, Type typeOfSrc, JsonSerializationContext context) {
      // Writes the underscore-joined form from DateTimeRange.toString, which
      // DateTimeRangeDeserializer can read back.
      return new JsonPrimitive(src.toString());
    }
  }

  private static class DateTimeRangeDeserializer implements JsonDeserializer<DateTimeRange> {
    @Override
    public DateTimeRange deserialize(
        JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      try {
        // getAsString accepts the JSON string or map key; date parse failures are rewrapped as
        // JsonParseException so Gson reports them like any other malformed input.
        return new DateTimeRange(json.getAsString());
      }
      catch (Util.EvenSimplerDateFormat.DateParseException e) {
        throw new JsonParseException(e.getMessage(), e);
      }
    }
  }

  private static class XmlDateSerializer implements JsonSerializer<XmlDate> {
    @Override
    public JsonElement serialize(
        XmlDate src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.toString());
    }
  }

  private static class XmlDateDeserializer implements JsonDeserializer<XmlDate> {
    @Override
    public XmlDate deserialize(
        JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      try {
        return new XmlDate(json.getAsString());
      }
      catch (Util.EvenSimplerDateFormat.DateParseException e) {
        throw new JsonParseException(e.getMessage(), e);
      }
    }
  }

  /**
   * Writes all five fields every time, including any MISSING_TEMPERATURE_VALUE sentinels, so a
   * round trip through the deserializer keeps them unchanged.
   */
  private static class TemperatureValSerializer implements JsonSerializer<TemperatureVal> {
    @Override
    public JsonElement serialize(
        TemperatureVal src, Type typeOfSrc, JsonSerializationContext context) {
      JsonObject obj = new JsonObject();
      obj.addProperty("value", src.value);
      obj.addProperty("units", src.units);
      obj.addProperty("dew_point", src.dew_point);
      obj.addProperty("heat_index", src.heat_index);
      obj.addProperty("wind_chill", src.wind_chill);
      return obj;
    }
  }

  private static class TemperatureValDeserializer implements JsonDeserializer<TemperatureVal> {
    @Override
    public TemperatureVal deserialize(
        JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      TemperatureVal temp = new TemperatureVal();
      // Result is packed as an object with float value.
      JsonObject obj = json.getAsJsonObject();
      // value and units have no fallback; only the three optional fields below get the sentinel
      // when their key is absent.
      temp.value = obj.get("value").getAsFloat();
      temp.units = obj.get("units").getAsString();
      // obj.get returns null for an absent key, which is what selects the sentinel branch here and
      // for dew_point and wind_chill.
      JsonElement heatIndex = obj.get("heat_index");
      if (heatIndex != null) {
        temp.heat_index = heatIndex.getAsFloat();
      }
      else {
        temp.heat_index = MISSING_TEMPERATURE_VALUE;
      }
      JsonElement dewPoint = obj.get("dew_point");
      if (dewPoint != null) {
        temp.dew_point = dewPoint.getAsFloat();
      }
      else {
        temp.dew_point = MISSING_TEMPERATURE_VALUE;
      }
      JsonElement windChill = obj.get("wind_chill");
      if (windChill != null) {
        temp.wind_chill = windChill.getAsFloat();
      }
      else {
        temp.wind_chill = MISSING_TEMPERATURE_VALUE;
      }
      return temp;
    }
  }

  /** Simplified date format for parsing/printing dates in
   * UTC yyyy-MM-DDTHH:mm:ssZ format.
   */
  public static final Util.EvenSimplerDateFormat xmlDateTimeFormat =
      new Util.EvenSimplerDateFormat(
          "yyyy-MM-DDTHH:mm:ssZ", TimeZone.getTimeZone("UTC"));

  /**
   * Built once when the class loads; xmlDateTimeFormat is declared above this block, so it is
   * already set before any XmlDate is parsed through this instance.
   */
  public static Gson gson;

  static {
    GsonBuilder gsonBuilder = new GsonBuilder();
    // Each type gets a serializer and a deserializer in separate calls; Gson uses the serializer
    // when writing and the deserializer when reading that type.
    gsonBuilder.registerTypeAdapter(DateTimeRange.class, new DateTimeRangeSerializer());
    gsonBuilder.registerTypeAdapter(DateTimeRange.class, new DateTimeRangeDeserializer());
    gsonBuilder.registerTypeAdapter(XmlDate.class, new XmlDateSerializer());
    gsonBuilder.registerTypeAdapter(XmlDate.class, new XmlDateDeserializer());
    gsonBuilder.registerTypeAdapter(TemperatureVal.class, new TemperatureValSerializer());
    gsonBuilder.registerTypeAdapter(TemperatureVal.class, new TemperatureValDeserializer());
    gson = gsonBuilder.create();
  }
  
  // region Saftnet Web Objects
  
  public static class SaftnetStatusFlags {
    public int active;
  }
  
  public static class SaftnetAlertFlags {
    public int tw;
    public int sia;
    public int ssa;
    public int ffw;
    public int tsw;
    public int dsa;
  }
  
  /**
   * Inherits the six alert flag fields, so one JSON object carries both the account details and
   * its alert settings.
   */
  public static class SaftnetAccountInfo extends SaftnetAlertFlags {
    public int saftnetId;
    public String noticeId;
    public int active;
  }
  
  public static class SaftnetAccountUpdateRequest {
    public String type;
    public String devicetoken;
    public int externalID;
  }
  
  public static class SaftnetAccountRequest {
    public String platform;
    public String deviceToken;
    public double lat;
    public double lon;
  }
  
  public static class SaftnedAccountActivationRequest {
    public float lat;
    public float lon;
    public int active;
  }

  public static class SaftnetLocationEntry {
    public String location;
    public double lat;
    public double lon;
  }
  
  public static class SaftnetLocationUpdate {
  	public double lat;
  	public double lon;
  }

  // endregion
  
}
