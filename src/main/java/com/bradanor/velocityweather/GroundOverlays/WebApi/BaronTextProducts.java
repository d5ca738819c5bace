/*
 * Defines the data classes that the shared Gson instance binds to and from the JSON of weather
 * reports, forecasts, alerts, zone forecasts, geocode and UTC-offset lookups, uploads and account
 * requests. Many response types nest the same way: an outer class whose single field is named
 * after the top-level JSON key, then a group class holding a `data` member, then the report
 * itself, so Gson can bind them purely by field name. Timestamps are held as XmlDate and
 * forecast-period keys as DateTimeRange, both parsed and printed through
 * Util.EvenSimplerDateFormat instances set to UTC. The static `gson` built when the class loads
 * registers custom adapters for those two types and for TemperatureVal, so any use of these models
 * should go through that instance.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;

public class BaronTextProducts {

    /**
     * Set once by the static block below when the class loads; it is public and not final, so any
     * caller can replace it for every other user.
     */
    public static Gson gson;
    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Each of the three types gets a serializer and a deserializer registered separately;
        // wherever DateTimeRange, XmlDate or TemperatureVal appear in the classes below, Gson
        // hands them to these adapters instead of reflecting over their fields.
        gsonBuilder.registerTypeAdapter(BaronTextProducts.DateTimeRange.class,new DateTimeRangeSerializer());
        gsonBuilder.registerTypeAdapter(BaronTextProducts.DateTimeRange.class, new DateTimeRangeDeserializer());
        gsonBuilder.registerTypeAdapter(BaronTextProducts.XmlDate.class, new XmlDateSerializer());
        gsonBuilder.registerTypeAdapter(BaronTextProducts.XmlDate.class, new XmlDateDeserializer());
        gsonBuilder.registerTypeAdapter(BaronTextProducts.TemperatureVal.class, new TemperatureValSerializer());
        gsonBuilder.registerTypeAdapter(BaronTextProducts.TemperatureVal.class, new TemperatureValDeserializer());
        gson = gsonBuilder.create();
    }

    //Ndfd forecast, basic, and hourly objects have "not reported" temperatures of -9999.
    public static final Float MISSING_TEMPERATURE_VALUE = -9999f;

    /**
     * Station metadata embedded in a METAR report; the elevation reuses Val so it carries its own
     * units string.
     */
    public static class StationDetails
    {
        public float[] coordinates;
        public Val elev;
        public String id;
        public String name;
        public int priority;
    }

    public static class DayLength
    {
        public int hour;
        public int minutes;
    }

    public static class SunInfo
    {
        /**
         * Split into whole hours and minutes rather than a single duration.
         */
        public DayLength day_length;
        public int day_length_diff;
        public XmlDate sunrise;
        public XmlDate sunset;
    }

    public static class WeatherCode
    {
        public String value;
        public String text;
    }

    public static class Val
    {
        public float value;
        public String units;
    }

    public static class WindVal
    {
        public int dir;
        public float gust;
        public float speed;
        public String speed_units;
        public String dir_units;
    }

    /**
     * Inherits `value` and `units` from Val, so Gson fills all three fields from one JSON object.
     */
    public static class CloudCoverVal extends Val {
        public String text;
    }

    public static class PrecipChanceVal
    {
        public Val probability;
    }

    public static class AccumVal
    {
        public String units;
        public float liquid;
    }

    /**
     * Extends Val, so the temperature's own value and units sit beside the heat index, wind chill
     * and dew point; its binding goes through the custom adapters registered on `gson`.
     */
    public static class TemperatureVal extends Val
    {
        public float heat_index;
        public float wind_chill;
        public float dew_point;
    }

    /**
     * List form of the METAR response: `data` is an array of Metar.Report, whereas
     * Metar.ReportGroup holds a single Report, so each class matches one JSON shape.
     */
    public static class MetarList
    {
        public ReportGroup metars;

        public static class ReportGroup
        {
            public Metar.Report[] data;
        }
    }

    public static class Metar
    {
        //this could be just a 'metars : {Report}' or 'metars : [{Report}]' in the JSON data
        public ReportGroup metars;

        public static class ReportGroup
        {
            //this could be just a 'metars : {Report}' or 'metars : [{Report}]' in the JSON data
            public Report data;
        }

        public static class Report
        {
            public String raw_metar;
            public BaronTextProducts.StationDetails station;
            public BaronTextProducts.XmlDate issuetime;
            public BaronTextProducts.Val pressure;
            public BaronTextProducts.Val relative_humidity;
            public BaronTextProducts.Val visibility;
            public BaronTextProducts.TemperatureVal temperature;
            public BaronTextProducts.WindVal wind;
            public BaronTextProducts.WeatherCode weather_code;
            public boolean daylight;
        }
    }

    /**
     * The field initializers give Gson its defaults, because Gson builds this class through its
     * no-argument constructor; a min or max absent from the JSON therefore stays at
     * MISSING_TEMPERATURE_VALUE (-9999) and units stays null.
     */
    public static class TemperatureLimits
    {
        public String units = null;
        public float min = MISSING_TEMPERATURE_VALUE;
        public float max = MISSING_TEMPERATURE_VALUE;
    }

    public static class NDFDBasic
    {
        //'ndfd' could be just a 'ndfd{ReportGroup}' or 'ndfd:[{ReportGroup}]' in the JSON data
        public ReportGroup ndfd_basic;

        public static class ReportGroup
        {
            public Report data;
        }

        /**
         * One forecast day, split into daytime and nighttime sub-reports plus the day's
         * temperature limits and sun times.
         */
        public static class Report
        {
            public SubReport daytime;
            public SubReport nighttime;
            public TemperatureLimits temperature;
            public SunInfo sun;
        }

        public static class SubReport
        {
            public BaronTextProducts.Val temperature;
            public BaronTextProducts.WeatherCode weather_code;
            public BaronTextProducts.WindVal wind;
            public PrecipData precipitation;
            public BaronTextProducts.Val relative_humidity;
            public CloudCoverVal cloud_cover;
        }

        public static class PrecipData
        {
            public BaronTextProducts.Val probability;
            public AccumVal accumulation;
        }
    }

    public static class NDFDExt
    {
        public ReportGroup ndfd_extended;

        public static class ReportGroup
        {
            public Report data;
        }

        /**
         * Each series is a map from forecast period to value. Because TreeMap orders keys with
         * DateTimeRange.compareTo, iteration runs by period start time, and two periods with the
         * same start count as one key, so a later entry replaces the earlier one's value.
         */
        public static class Report
        {
            public SunInfo sun;
            public TreeMap<BaronTextProducts.DateTimeRange, BaronTextProducts.Val>        max_temp;
            public TreeMap<BaronTextProducts.DateTimeRange, BaronTextProducts.Val>        temperature;
            public TreeMap<BaronTextProducts.DateTimeRange, BaronTextProducts.Val>        wind_speed;
            public TreeMap<BaronTextProducts.DateTimeRange, BaronTextProducts.Val>        wind_dir;
            public TreeMap<BaronTextProducts.DateTimeRange, BaronTextProducts.Val>        gust;
            public TreeMap<BaronTextProducts.DateTimeRange, BaronTextProducts.Val>        precipitation;
            public TreeMap<BaronTextProducts.DateTimeRange, BaronTextProducts.Val>        precip_probability;
            public TreeMap<BaronTextProducts.DateTimeRange, BaronTextProducts.Val>        relative_humidity;
            public TreeMap<BaronTextProducts.DateTimeRange, BaronTextProducts.Val>        dew_point;
            public TreeMap<BaronTextProducts.DateTimeRange, BaronTextProducts.CloudCoverVal> cloud_cover;
            public TreeMap<BaronTextProducts.DateTimeRange, BaronTextProducts.WeatherCode> weather_code;
        }
    }

    public static class NDFDHourly
    {
        //this could be 'ndfd_hourly : {ReportGroup}' or 'ndfd_hourly:[{ReportGroup}]' in the JSON data
        public ReportGroup ndfd_hourly;

        public static class ReportGroup
        {
            public Report data;
        }

        /**
         * One hourly forecast slot bounded by valid_begin and valid_end.
         */
        public static class Report
        {
            public XmlDate valid_begin;
            public XmlDate valid_end;
            public boolean daylight;
            public TemperatureVal temperature;
            public Val relative_humidity;
            public CloudCoverVal cloud_cover;
            public WeatherCode weather_code;
            public WindVal wind;
            public PrecipChanceVal precipitation;
        }
    }

    public static class NWSAlertInfo
    {
        public AlertGroup alert;

        public static class AlertGroup
        {
            public NWSAlert[] data;
        }
    }

    /**
     * Polygon alerts whose `meta` carries a `from` time; PolygonAlertInfoV1 wraps the same
     * AlertPolygon array under `polyalert` with page and pages counters instead.
     */
    public static class PolygonAlertInfo
    {
        public Report alert;
        public static class Meta
        {
            public XmlDate from;
        }
        public static class Report
        {
            public Meta meta;
            public AlertPolygon[] data;
        }
    }

    /**
     * Each polygon's coordinates arrive as an array of numeric arrays, one inner array per vertex.
     */
    public static class AlertPolygon
    {
        public XmlDate valid_end;
        public String code;
        public String name;
        public Geometry geometry;
        public static class Geometry {
            public float[][] coordinates;
        }
    }

    public static class PolygonAlertInfoV1
    {
        public Report polyalert;
        public static class Meta
        {
            public int page;
            public int pages;
        }
        public static class Report
        {
            public Meta meta;
            public AlertPolygon[] data;
        }
    }

    public static class NWSAlert
    {
        public String type;
        public String code;
        public String text;
        public XmlDate valid_end;
    }

    /**
     * Zone forecast text: each Forecast holds a date string and a list of named periods with their
     * text.
     */
    public static class ZoneForecast
    {
        public ReportGroup zonefc;

        public static class ReportGroup
        {
            public ZoneForecast.Report data;
        }

        public static class Report
        {
            public XmlDate expires;
            public ZoneForecast.Forecast[] forecast;
        }

        public static class Forecast
        {
            public String date;
            public ZoneForecast.Weather[] weather;
        }

        public static class Weather
        {
            public String period;
            public String text;
        }
    }

    public static class AlertMessage
    {
        public String id;
        public String message;
        public Alert alert;
    }

    /**
     * template_values and location are kept as delivered; location is an array of point/label
     * pairs.
     */
    public static class Alert
    {
        public XmlDate expire_time;
        public XmlDate issue_time;
        public String type;
        public String code;
        public String template_values;
        public AlertLocation[] location;
    }

    public static class AlertLocation
    {
        public String point;
        public String label;
    }

    public static class SaftnetAccountRequest
    {
        public String pushToken;
        public String platform;
        public double lon;
        public double lat;
    }

    public static class SaftnetLocationEntry
    {
        public String location;
        public double lon;
        public double lat;
    }

    public static class SaftnetLocationUpdate
    {
        public double lon;
        public double lat;
    }

    /**
     * One int per flag, bound by field name.
     */
    public static class SaftnetAlertFlags {
        public int tsw;
        public int dsa;
        public int sia;
        public int tw;
        public int ssa;
        public int ffw;
    }

    /**
     * Gson includes superclass fields, so the six alert flags are read and written alongside
     * noticeId, saftnetId and active in the same JSON object.
     */
    public static class SaftnetAccountInfo extends SaftnetAlertFlags
    {
        public String noticeId;
        public int saftnetId;
        public int active;
    }

    public static class SaftnetStatusFlags {
        public int active;
    }

    public static class SharedKeyParams
    {
        public String open_shared_key_secret;

        /**
         * Wraps the given key in an object whose only field is open_shared_key_secret, so
         * serializing it yields a JSON object with that single property.
         */
        public SharedKeyParams(String openSharedKey)
        {
            open_shared_key_secret = openSharedKey;
        }
    }

    public static class SharedKey
    {
        public String key;
        public String secret;
        public String context;
        public String app_key;
        public String parent_access_key;
        public boolean enabled;
        public XmlDate created;
    }

    public static class UploadInfo
    {
        public static class Author
        {
            /**
             * Delegates to the two-argument constructor, which sets phone to null, and then
             * overwrites phone; phone is assigned only after that call returns.
             */
            public Author(String name, String email, String phone)
            {
                this(name, email);
                this.phone = phone;
            }

            public Author(String name, String email)
            {
                this.name = name;
                this.email = email;
                this.phone = null;
            }
            public String name;
            public String email;
            public String phone;
        }

        public UploadInfo.Author author;
        public double[] coordinates;
        public String name;
        public String text;
        public String[] tags;
    }

    /**
     * Upload response: object, then content, then original gives the stored item's URL and size in
     * bytes.
     */
    public static class UploadResult
    {
        public UploadResult.StoredObject object;

        public static class StoredObject
        {
            public String id;
            public String name;
            public String type;
            public String bucket;
            public XmlDate posted;
            public UploadResult.Content content;
        }

        public static class Content
        {
            public UploadResult.OriginalContent original;
        }

        public static class OriginalContent
        {
            public String url;
            public long size;
        }
    }
    /**
     * The offset itself is kept as a string, with the zone names and a daylight-saving flag beside
     * it.
     */
    public static class UTCOffsetResult
    {
        public UTCOffsetResult.ReportGroup utc_offset;

        public static class ReportGroup
        {
           public UTCOffsetResult.Report data;
        }
        public static class Report
        {
            public String timezone;
            public String utc_offset;
            public String zoneinfo_name;
            public boolean is_dst;
        }
    }

    public static class GeocodeLookupResult
    {
        public EntryGroup geocode;

        public static class EntryGroup
        {
            public Entry[] data;
        }

        /**
         * Address parts of one geocode match; coordinates is a double array.
         */
        public static class Entry
        {
            public String postal;
            public String city;
            public String county;
            public String state;
            public String country;
            public String street;

            public double[] coordinates;
        }
    }

    /**
     * A reference time and the list of valid times for an image.
     */
    public static class ImageTimeSpec
    {
        public XmlDate time;
        public XmlDate[] valid_times;
    }

    /**
     * A pair of instants used as a map key for extended-forecast series; ordering looks only at
     * the start.
     */
    public static class DateTimeRange implements Comparable<BaronTextProducts.DateTimeRange>
    {
        /**
         * Assigned in the static block at the end of this class.
         */
        private static final Util.EvenSimplerDateFormat dateFormat; //create here to be initialized automatically before use below
        public Date start;
        public Date end;

        public DateTimeRange(Date start, Date end)
        {
            this.start = start;
            this.end = end;
        }

        /**
         * Needs an underscore between the two timestamps, otherwise it throws before parsing
         * anything. For "2014-05-18 00:00_2014-05-19 00:00" the first underscore is at index 16,
         * so start is parsed from offset 0 and end from offset 17.
         */
        public DateTimeRange(String str) throws Util.EvenSimplerDateFormat.DateParseException
        {
            int split = str.indexOf('_');
            if(split == -1)
                throw new Util.EvenSimplerDateFormat.DateParseException(str, -1);

            start = dateFormat.parse(str, 0);
            end = dateFormat.parse(str, split + 1);
        }

        @Override
        public String toString() {
            // Joins both ends with '_', the same separator the string constructor splits on.
            return dateFormat.format(start) + '_' + dateFormat.format(end);
        }

        @Override
        public int compareTo(BaronTextProducts.DateTimeRange other)
        {
            // Only start is compared, so two ranges with the same start but different ends compare
            // as equal.
            return start.compareTo(other.start);
        }

        static
        {
            //"2014-05-18 00:00"
            dateFormat = new Util.EvenSimplerDateFormat("yyyy-MM-DD HH:mm", TimeZone.getTimeZone("UTC"));
        }
    }

    public static class LatLon {
        public final double lat;
        public final double lon;

        public LatLon(double pLat, double pLon)
        {
            lat = pLat;
            lon = pLon;
        }

        /**
         * Returns false for null. Latitude and longitude are checked separately against a
         * tolerance of 0.000001 degrees, so 10.0000005 versus 10.0 matches but 10.000002 versus
         * 10.0 does not.
         */
        public boolean equalsApproximately(BaronTextProducts.LatLon other)
        {
            if(other == null)
                return false;

            double epsilon = .000001;

            if(Math.abs(lat - other.lat) > epsilon)
                return false;

            if(Math.abs(lon - other.lon) > epsilon)
                return false;

            return true;
        }

    }

    /**
     * Shared by every XmlDate for both parsing and printing; its zone is fixed to UTC.
     */
    public static final Util.EvenSimplerDateFormat xmlDateTimeFormat = new Util.EvenSimplerDateFormat("yyyy-MM-DDTHH:mm:ssZ", TimeZone.getTimeZone("UTC"));

    public static class XmlDate extends Date
    {
        /**
         * Parses the string with the shared format and passes the resulting millisecond time to
         * Date, so the object holds only an instant; a parse failure propagates as
         * DateParseException.
         */
        public XmlDate(String xmlStr) throws Util.EvenSimplerDateFormat.DateParseException
        {
            //"2013-11-04T13:35:17-0500"
            super(xmlDateTimeFormat.parse(xmlStr).getTime());
        }

        @Override
        public String toString()
        {
            // Prints through the same UTC-zoned format, so the text comes from the stored instant
            // and need not repeat the offset of the parsed input.
            return xmlDateTimeFormat.format(this);
        }
    }
}
