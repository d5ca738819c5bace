package com.bradanor.velocityweather.Core;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.bradanor.velocityweather.Core.PointQuery.NumericPointQuery;
import com.bradanor.velocityweather.Core.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.PointQuery.TextPointQuery;
import com.bradanor.velocityweather.Core.PointQuery.VectorPointQuery;
import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.bradanor.velocityweather.Utilities.Placemark;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link VelocityWeatherAPI} provides access to the different weather products available on the data server.
 */
public class VelocityWeatherAPI {
    //region Instance

    private static volatile VelocityWeatherAPI instance = null;

    /**
     * Retrieve singleton instance of this class
     *
     * @return instance
     */
    public static VelocityWeatherAPI getInstance() {
        // Double-checked locking. The unlocked read keeps later calls off the lock. The second
        // read inside the lock stops two threads that both saw null from each creating an
        // instance. The field is volatile so a thread never sees a partly built instance.
        if (instance == null) {
            synchronized (VelocityWeatherAPI.class) {
                if (instance == null) {
                    instance = new VelocityWeatherAPI();
                }
            }
        }

        return instance;
    }

    //endregion

    //region Plugin API
    //region Astronomy

    //region Moon Events

    /**
     * Returns a Request Task to retrieve Moon Events for a specific stringDate and coordinates.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param stringDate The date for which to return moon events. Cannot be null or empty.
     * @param coordinate The coordinates.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestMoonEvents(final String stringDate, final LatLng coordinate, final RequestMoonEventsCallback listener) {
        // Without a listener there is nowhere to report to, so the method only logs and returns
        // null.
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestMoonEvents : Callback can't be null");

            return null;
        }

        if (stringDate == null || stringDate.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestMoonEvents : stringDate == null || stringDate.isEmpty()");
            // A bad argument, unlike a null listener, is reported through the listener before this
            // method returns null, so the caller gets both the callback and a null task.
            listener.onResponse(null, new Throwable("requestMoonEvents : stringDate == null || stringDate.isEmpty()"));

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestMoonEvents : Coordinates can't be null");
            listener.onResponse(null, new Throwable("requestMoonEvents : Coordinates can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("date", stringDate);
        // Coordinates are rounded to two decimals with Locale.US so the separator is always a dot.
        // For example, 35.6789 becomes "35.68".
        params.put("lat", String.format(Locale.US, "%.2f", coordinate.latitude));
        params.put("lon", String.format(Locale.US, "%.2f", coordinate.longitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/astronomy/moon/events.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        // This endpoint answers with an array, while the other astronomy endpoints
                        // answer with an object.
                        listener.onResponse(parseMoonEvents(productInstance.getJSONArray()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses an array of JSON moon events to a list of moon events.
     *
     * @param jsonArray The array of moon events to parse.
     * @return The list of moon events.
     */
    static List<MoonEvent> parseMoonEvents(JSONArray jsonArray) {
        List<MoonEvent> moonEvents = new ArrayList<>();
        // The 'Z' is quoted, so it is matched as a literal letter and carries no zone. Setting GMT
        // on the next line is what makes the times UTC; without it they would be read in the
        // device's zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            if (jsonObject != null) {
                Date date = null;

                try {
                    // A missing "time" yields an empty string, which fails to parse, and the event
                    // is then dropped below.
                    date = format.parse(jsonObject.optString("time"));
                } catch (ParseException e) {
                    //do nothing
                }

                // The null fallback lets a missing "type" skip the switch. Any value other than
                // rise, transit or set leaves the type null.
                String type = jsonObject.optString("type", null);
                MoonEvent.MoonEventType moonEventType = null;

                if (type != null) {
                    switch (type) {
                        case "rise":
                            moonEventType = MoonEvent.MoonEventType.RISE;
                            break;
                        case "transit":
                            moonEventType = MoonEvent.MoonEventType.TRANSIT;
                            break;
                        case "set":
                            moonEventType = MoonEvent.MoonEventType.SET;
                            break;
                        default:
                            break;
                    }
                }

                // An event is kept only when both its time and its type were understood, so the
                // list may be shorter than the array and is empty for an empty array.
                if (date != null && moonEventType != null) {
                    moonEvents.add(new MoonEvent(moonEventType, date));
                }
            }
        }

        return moonEvents;
    }

    //endregion

    //region Moon Phase

    /**
     * Returns a Request Task to find moon phase for a specific stringDate.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param stringDate The date for which to return moon phase. Cannot be null or empty.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestMoonPhase(final String stringDate, final RequestMoonPhaseCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestMoonPhase : Callback can't be null");

            return null;
        }

        if (stringDate == null || stringDate.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestMoonPhase : stringDate == null || stringDate.isEmpty()");
            listener.onResponse(null, new Throwable("requestMoonPhase : stringDate == null || stringDate.isEmpty()"));

            return null;
        }

        RequestParams params = new RequestParams();
        // Only the date is sent, because this request takes no location.
        params.put("date", stringDate);

        RequestTextProduct reportsTask = new RequestTextProduct("reports/astronomy/moon/phase.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        listener.onResponse(parseMoonPhase(productInstance.getJSONObject()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses a JSON moon phase to a {@link MoonPhase}.
     *
     * @param jsonObject The moon phase to parse.
     * @return The resulting {@link MoonPhase} or null.
     */
    private static MoonPhase parseMoonPhase(JSONObject jsonObject) {
        // Without a fallback, a missing "phase" comes back as an empty string. That matches no
        // case, so the method returns null.
        String type = jsonObject.optString("phase");

        if (type != null) {
            MoonPhase.MoonPhaseType moonPhaseType = null;

            switch (type) {
                case "New":
                    moonPhaseType = MoonPhase.MoonPhaseType.NEW;
                    break;
                case "Waxing Crescent":
                    moonPhaseType = MoonPhase.MoonPhaseType.WAXING_CRESCENT;
                    break;
                case "First Quarter":
                    moonPhaseType = MoonPhase.MoonPhaseType.FIRST_QUARTER;
                    break;
                case "Waxing Gibbous":
                    moonPhaseType = MoonPhase.MoonPhaseType.WAXING_GIBBOUS;
                    break;
                case "Full":
                    moonPhaseType = MoonPhase.MoonPhaseType.FULL;
                    break;
                case "Waning Gibbous":
                    moonPhaseType = MoonPhase.MoonPhaseType.WANING_GIBBOUS;
                    break;
                case "Last Quarter":
                    moonPhaseType = MoonPhase.MoonPhaseType.LAST_QUARTER;
                    break;
                case "Waning Crescent":
                    moonPhaseType = MoonPhase.MoonPhaseType.WANING_CRESCENT;
                    break;
                default:
                    break;
            }

            if (moonPhaseType != null) {
                MoonPhase moonPhase = new MoonPhase(moonPhaseType);

                JSONObject illuminated = jsonObject.optJSONObject("illuminated");
                // Illumination is set before the date is parsed. A bad "new_moon" therefore still
                // returns a phase with illumination, with only the last new moon date left unset.
                if (illuminated != null) {
                    // optDouble returns NaN when "value" is missing, so a DataValue built from a
                    // partial object carries NaN as its number. The same holds for every optDouble
                    // read in this class.
                    moonPhase.setIlluminated(DataValue.getDataValue(illuminated.optDouble("value"), illuminated.optString("units", null)));
                }

                try {
                    String lastNewMoon = jsonObject.optString("new_moon", null);

                    if (lastNewMoon != null) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        format.setTimeZone(TimeZone.getTimeZone("GMT"));
                        moonPhase.setLastNewDate(format.parse(lastNewMoon));
                    }

                    return moonPhase;
                } catch (ParseException e) {
                    // A malformed new moon date is not treated as an error; the phase is returned
                    // without it.
                    return moonPhase;
                }
            }
        }

        return null;
    }

    //endregion

    //region Sun Events

    /**
     * Returns a Request task to retrieve Sun Events for a specific stringDate and coordinates.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param stringDate The date for which to return sun events. Cannot be null or empty.
     * @param coordinate The coordinate.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestSunEvents(final String stringDate, final LatLng coordinate, final RequestSunEventsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestSunEvents : Callback can't be null");

            return null;
        }

        if (stringDate == null || stringDate.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestSunEvents : date == null || date.isEmpty()");
            listener.onResponse(null, new Throwable("requestSunEvents : date == null || date.isEmpty()"));

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestSunEvents : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestSunEvents : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("date", stringDate);
        // Two decimals with a dot separator, as for moon events.
        params.put("lat", String.format(Locale.US, "%.2f", coordinate.latitude));
        params.put("lon", String.format(Locale.US, "%.2f", coordinate.longitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/astronomy/sun/events.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        // An unknown or missing type makes the parser return null, and the
                        // listener then gets a null result with a null error.
                        listener.onResponse(parseSunEvents(productInstance.getJSONObject()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses a JSON Sun events to a {@link SunEvents}.
     *
     * @param jsonObject The Sun events to parse.
     * @return The resulting {@link SunEvents} or null
     */
    private static SunEvents parseSunEvents(JSONObject jsonObject) {
        String type = jsonObject.optString("type", null);

        if (type != null) {
            SunEvents.SunType sunType = null;

            switch (type) {
                case "regular":
                    sunType = SunEvents.SunType.REGULAR;
                    break;
                case "polar_day":
                    sunType = SunEvents.SunType.POLAR_DAY;
                    break;
                case "polar_night":
                    sunType = SunEvents.SunType.POLAR_NIGHT;
                    break;
                case "polar_twilight":
                    sunType = SunEvents.SunType.POLAR_TWILIGHT;
                    break;
                default:
                    break;
            }

            if (sunType != null) {
                SunEvents sunEvents = new SunEvents(sunType);

                // All five times share one GMT format; the quoted 'Z' carries no zone by itself.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                format.setTimeZone(TimeZone.getTimeZone("GMT"));

                try {
                    // Each time is parsed in its own try. A missing key (JSONException from
                    // getString) or a malformed value leaves only that time unset.
                    sunEvents.setSetTime(format.parse(jsonObject.getString("set")));
                } catch (JSONException | ParseException ignored) {
                    //nothing to parse
                }

                try {
                    sunEvents.setRiseTime(format.parse(jsonObject.getString("rise")));
                } catch (JSONException | ParseException ignored) {
                    //nothing to parse
                }

                try {
                    sunEvents.setDawnTime(format.parse(jsonObject.getString("dawn")));
                } catch (JSONException | ParseException ignored) {
                    //nothing to parse
                }

                try {
                    sunEvents.setDuskTime(format.parse(jsonObject.getString("dusk")));
                } catch (JSONException | ParseException ignored) {
                    //nothing to parse
                }

                try {
                    sunEvents.setNoonTime(format.parse(jsonObject.getString("noon")));
                } catch (JSONException | ParseException ignored) {
                    //nothing to parse
                }

                return sunEvents;
            }
        }

        return null;
    }

    //endregion

    //region Sun Position

    /**
     * Returns a Request Task to find sun position for a specific stringDate and coordinate.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param stringDate The date in which to look up the sun position. Cannot be null or empty.
     * @param coordinate The coordinates.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestSunPosition(final String stringDate, final LatLng coordinate, final RequestSunPositionCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestSunPosition : Callback can't be null");

            return null;
        }

        if (stringDate == null || stringDate.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestSunPosition : stringDate == null || stringDate.isEmpty()");
            listener.onResponse(null, new Throwable("stringDate == null || stringDate.isEmpty()"));

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestSunPosition : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestSunPosition : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("date", stringDate);
        // Two decimals with a dot separator, as for the other astronomy requests.
        params.put("lat", String.format(Locale.US, "%.2f", coordinate.latitude));
        params.put("lon", String.format(Locale.US, "%.2f", coordinate.longitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/astronomy/sun/position.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        listener.onResponse(parseSunPosition(productInstance.getJSONObject()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses a JSON sun position to a {@link SunPosition}.
     *
     * @param jsonObject The sun position to parse.
     * @return The resulting {@link SunPosition}.
     */
    private static SunPosition parseSunPosition(JSONObject jsonObject) {
        // optBoolean gives false when "daylight" is missing.
        SunPosition sunPosition = new SunPosition(jsonObject.optBoolean("daylight"));

        JSONObject elevation = jsonObject.optJSONObject("elevation");
        if (elevation != null) {
            sunPosition.setElevation(DataValue.getDataValue(elevation.optDouble("value"), elevation.optString("units", null)));
        }

        JSONObject azimuth = jsonObject.optJSONObject("azimuth");
        if (azimuth != null) {
            sunPosition.setAzimuth(DataValue.getDataValue(azimuth.optDouble("value"), azimuth.optString("units", null)));
        }

        return sunPosition;
    }

    ///endregion

    //endregion

    //region Aviation

    //region Aircraft Reports

    /**
     * Returns a Request Task to retrieve Aircraft Reports for whole globe.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestAircraftReports(final RequestAircraftReportsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();

        // No parameters are sent for the whole-globe request.
        RequestTextProduct reportsTask = new RequestTextProduct("reports/aircraft_report/all", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        // The whole batch is parsed in doInBackground, and the listener is only
                        // called from onPostExecute with the finished list.
                        new AsyncTask<Void, Void, List<AircraftReport>>() {
                            @Override
                            protected List<AircraftReport> doInBackground(Void... params) {
                                return parseAircraftReports(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<AircraftReport> aircraftReports) {
                                listener.onResponse(aircraftReports, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve Aircraft Reports inside the specified bounds.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param northWest The North-West bounds coordinate.
     * @param southEast The South-East bounds coordinate.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestAircraftReports(LatLng northWest, LatLng southEast, final RequestAircraftReportsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : Callback can't be null");

            return null;
        }

        if (northWest == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : North-West coordinate can't be null");
            listener.onResponse(null, new Throwable("requestAircraftReports : North-West coordinate can't be null"));

            return null;
        }

        if (southEast == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : South-East coordinate can't be null");
            listener.onResponse(null, new Throwable("requestAircraftReports : South-East coordinate can't be null"));

            return null;
        }

        // The edges are sent as given unless the box wraps past 180°.
        double east = southEast.longitude;
        double west = northWest.longitude;

        // When the bounds cross the antimeridian, clamp the side that is closer to it
        if (northWest.longitude > southEast.longitude) {
            // When the box wraps, only one side of 180° is queried: the side whose edge lies
            // farther from the line. With NW 170 and SE -100 it is 80 against 10, so the request
            // spans -179.999 to -100 and the strip from 170 to 180 is not queried. With NW 120 and
            // SE -175 it is 5 against 60, so the request spans 120 to 179.999.
            if (Math.abs(-180.0f - southEast.longitude) > Math.abs(northWest.longitude - 180.0f)) {
                // 179.999 is the same edge the whole-globe requests use for east.
                west = -179.999;
            } else {
                east = 179.999;
            }
        }

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(northWest.latitude));
        params.put("s_lat", Double.toString(southEast.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/aircraft_report/region", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        // Same background parse as the whole-globe request.
                        new AsyncTask<Void, Void, List<AircraftReport>>() {
                            @Override
                            protected List<AircraftReport> doInBackground(Void... params) {
                                return parseAircraftReports(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<AircraftReport> aircraftReports) {
                                listener.onResponse(aircraftReports, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve Aircraft Reports for the specified {@link LatLng} coordinate and radius.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param radius     The radius.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestAircraftReports(final LatLng coordinate, float radius, final RequestAircraftReportsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestAircraftReports : Coordinate can't be null"));

            return null;
        }

        // Zero is rejected as well as negative values.
        if (radius <= 0.0f) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : Radius can't be less then 0");
            listener.onResponse(null, new Throwable("requestAircraftReports : Radius can't be less then 0"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("radius", radius);
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/aircraft_report/radius", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        // Same background parse as the other aircraft report requests.
                        new AsyncTask<Void, Void, List<AircraftReport>>() {
                            @Override
                            protected List<AircraftReport> doInBackground(Void... params) {
                                return parseAircraftReports(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<AircraftReport> aircraftReports) {
                                listener.onResponse(aircraftReports, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses the batch product instances to a list of aircraft reports.
     *
     * @param batchProductInstances The instances to parse.
     * @return The list of aircraft reports.
     */
    private static List<AircraftReport> parseAircraftReports(List<ProductInstance> batchProductInstances) {
        // Null instances and reports that parseAircraftReport rejects are skipped, so the list may
        // be shorter than the batch. An empty batch gives an empty list.
        List<AircraftReport> aircraftReports = new ArrayList<>();

        for (ProductInstance instance : batchProductInstances) {
            if (instance != null) {
                AircraftReport aircraftReport = parseAircraftReport(instance.getJSONObject());

                if (aircraftReport != null) {
                    aircraftReports.add(aircraftReport);
                }
            }
        }

        return aircraftReports;
    }

    /**
     * Parses a JSON aircraft report to an {@link AircraftReport}.
     *
     * @param jsonObject The aircraft report to parse.
     * @return The resulting {@link AircraftReport} or null.
     */
    private static AircraftReport parseAircraftReport(JSONObject jsonObject) {
        // A report needs a station with both coordinates and an id. Anything else returns null and
        // is left out by the caller.
        JSONObject station = jsonObject.optJSONObject("station");

        if (station != null) {
            JSONArray coordinates = station.optJSONArray("coordinates");
            String id = station.optString("id", null);

            if (coordinates != null && id != null) {
                // Coordinates come as [longitude, latitude], so index 1 is the latitude.
                AircraftReport report = new AircraftReport(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), id);

                JSONObject elevation = station.optJSONObject("elev");
                if (elevation != null) {
                    report.setElevation(DataValue.getDataValue(elevation.optDouble("value"), elevation.optString("units", null)));
                }

                // raw_text is stored before the flight level search below, which reads it back.
                report.setRawText(jsonObject.optString("raw_text", null));

                // Any report_type other than AIREP or PIREP, including a missing one, is classed
                // as UrgentPIREP.
                switch (jsonObject.optString("report_type")) {
                    case "AIREP":
                        report.setReportType(AircraftReport.AircraftReportType.AIREP);
                        break;
                    case "PIREP":
                        report.setReportType(AircraftReport.AircraftReportType.PIREP);
                        break;
                    default:
                        report.setReportType(AircraftReport.AircraftReportType.UrgentPIREP);
                        break;
                }

                JSONArray turbulenceConditions = jsonObject.optJSONArray("turbulence_conditions");
                if (turbulenceConditions != null) {
                    for (int i = 0; i < turbulenceConditions.length(); i++) {
                        JSONObject conditionObject = turbulenceConditions.optJSONObject(i);

                        if (conditionObject != null) {
                            AirRepTurbulenceCondition.TurbulenceType type;

                            switch (conditionObject.optString("type")) {
                                case "CAT":
                                    type = AirRepTurbulenceCondition.TurbulenceType.CAT;
                                    break;
                                case "CHOP":
                                    type = AirRepTurbulenceCondition.TurbulenceType.CHOP;
                                    break;
                                case "LLWS":
                                    type = AirRepTurbulenceCondition.TurbulenceType.LLWS;
                                    break;
                                case "MWAVE":
                                    type = AirRepTurbulenceCondition.TurbulenceType.MWAVE;
                                    break;
                                default:
                                    // An unknown turbulence type still produces a condition, with
                                    // a null type. Unknown frequency and intensity codes below
                                    // leave those fields unset.
                                    type = null;
                                    break;
                            }

                            AirRepTurbulenceCondition condition = new AirRepTurbulenceCondition(type);

                            JSONObject base = conditionObject.optJSONObject("base");
                            if (base != null) {
                                condition.setBase(DataValue.getDataValue(base.optDouble("value"), base.optString("units", null)));
                            }

                            JSONObject top = conditionObject.optJSONObject("top");
                            if (top != null) {
                                condition.setTop(DataValue.getDataValue(top.optDouble("value"), top.optString("units", null)));
                            }

                            switch (conditionObject.optString("frequency")) {
                                case "ISOL":
                                    condition.setFrequency(AirRepTurbulenceCondition.TurbulenceFrequency.ISOL);
                                    break;
                                case "OCNL":
                                    condition.setFrequency(AirRepTurbulenceCondition.TurbulenceFrequency.OCNL);
                                    break;
                                case "CONT":
                                    condition.setFrequency(AirRepTurbulenceCondition.TurbulenceFrequency.CONT);
                                    break;
                                default:
                                    break;
                            }

                            switch (conditionObject.optString("intensity")) {
                                case "NEG":
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.NEG);
                                    break;
                                case "SMTH-LGT":
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.SMTH_LGT);
                                    break;
                                case "LGT":
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.LGT);
                                    break;
                                case "LGT-MOD":
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.LGT_MOD);
                                    break;
                                case "MOD":
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.MOD);
                                    break;
                                case "MOD-SEV":
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.MOD_SEV);
                                    break;
                                case "SEV":
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.SEV);
                                    break;
                                case "SEV-EXTM":
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.SEV_EXTM);
                                    break;
                                case "EXTM":
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.EXTM);
                                    break;
                                default:
                                    break;
                            }

                            // Every object entry adds a condition, even one with no fields
                            // understood.
                            report.addTurbulenceCondition(condition);
                        }
                    }
                }

                JSONArray icingConditions = jsonObject.optJSONArray("icing_conditions");
                if (icingConditions != null) {
                    for (int i = 0; i < icingConditions.length(); i++) {
                        JSONObject conditionObject = icingConditions.optJSONObject(i);

                        if (conditionObject != null) {
                            AirRepIcingCondition.IcingType type;

                            switch (conditionObject.optString("icing_type")) {
                                case "RIME":
                                    type = AirRepIcingCondition.IcingType.RIME;
                                    break;
                                case "CLEAR":
                                    type = AirRepIcingCondition.IcingType.CLEAR;
                                    break;
                                case "MIXED":
                                    type = AirRepIcingCondition.IcingType.MIXED;
                                    break;
                                default:
                                    // As with turbulence, an unknown icing_type gives a condition
                                    // with a null type.
                                    type = null;
                                    break;
                            }

                            AirRepIcingCondition condition = new AirRepIcingCondition(type);

                            JSONObject base = conditionObject.optJSONObject("icing_base");
                            if (base != null) {
                                condition.setBase(DataValue.getDataValue(base.optDouble("value"), base.optString("units", null)));
                            }

                            JSONObject top = conditionObject.optJSONObject("icing_top");
                            if (top != null) {
                                condition.setTop(DataValue.getDataValue(top.optDouble("value"), top.optString("units", null)));
                            }

                            switch (conditionObject.optString("icing_intensity")) {
                                case "NEG":
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.NEG);
                                    break;
                                case "NEGclr":
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.NEGclr);
                                    break;
                                case "TRC":
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.TRC);
                                    break;
                                case "TRC-LGT":
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.TRC_LIGHT);
                                    break;
                                case "LGT":
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.LGT);
                                    break;
                                case "LGT-MOD":
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.LGT_MOD);
                                    break;
                                case "MOD":
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.MOD);
                                    break;
                                case "MOD-SEV":
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.MOD_SEV);
                                    break;
                                case "HVY":
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.HVY);
                                    break;
                                case "SEV":
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.SEV);
                                    break;
                                default:
                                    break;
                            }

                            // Every object entry adds a condition, even one with no fields
                            // understood.
                            report.addIcingCondition(condition);
                        }
                    }
                }

                JSONArray skyConditions = jsonObject.optJSONArray("sky_conditions");
                if (skyConditions != null) {
                    for (int i = 0; i < skyConditions.length(); i++) {
                        JSONObject conditionObject = skyConditions.optJSONObject(i);

                        if (conditionObject != null) {
                            AirRepSkyCondition.SkyCover cover;

                            switch (conditionObject.optString("sky_cover")) {
                                case "VMC":
                                    cover = AirRepSkyCondition.SkyCover.VMC;
                                    break;
                                case "VFR":
                                    cover = AirRepSkyCondition.SkyCover.VFR;
                                    break;
                                case "SKC":
                                    cover = AirRepSkyCondition.SkyCover.SKC;
                                    break;
                                case "CLR":
                                    cover = AirRepSkyCondition.SkyCover.CLR;
                                    break;
                                case "CAVOC":
                                    cover = AirRepSkyCondition.SkyCover.CAVOC;
                                    break;
                                case "FEW":
                                    cover = AirRepSkyCondition.SkyCover.FEW;
                                    break;
                                case "SCT":
                                    cover = AirRepSkyCondition.SkyCover.SCT;
                                    break;
                                case "BKN":
                                    cover = AirRepSkyCondition.SkyCover.BKN;
                                    break;
                                case "OVC":
                                    cover = AirRepSkyCondition.SkyCover.OVC;
                                    break;
                                case "OVX":
                                    cover = AirRepSkyCondition.SkyCover.OVX;
                                    break;
                                case "IFR":
                                    cover = AirRepSkyCondition.SkyCover.IFR;
                                    break;
                                default:
                                    // An unknown or missing sky_cover falls back to IMC rather
                                    // than leaving the cover unset.
                                    cover = AirRepSkyCondition.SkyCover.IMC;
                                    break;
                            }

                            AirRepSkyCondition condition = new AirRepSkyCondition(cover);

                            JSONObject base = conditionObject.optJSONObject("cloud_base");
                            if (base != null) {
                                condition.setBase(DataValue.getDataValue(base.optDouble("value"), base.optString("units", null)));
                            }

                            JSONObject top = conditionObject.optJSONObject("cloud_top");
                            if (top != null) {
                                condition.setTop(DataValue.getDataValue(top.optDouble("value"), top.optString("units", null)));
                            }

                            report.addSkyCondition(condition);
                        }
                    }
                }

                JSONObject temperature = jsonObject.optJSONObject("temperature");
                if (temperature != null) {
                    report.setTemperature(DataValue.getDataValue(temperature.optDouble("value"), temperature.optString("units", null)));
                }

                JSONObject wind = jsonObject.optJSONObject("wind");
                if (wind != null) {
                    // Speed and direction each read their own units key.
                    report.setWindSpeed(DataValue.getDataValue(wind.optDouble("speed"), wind.optString("speed_units", null)));
                    report.setWindDirection(DataValue.getDataValue(wind.optDouble("dir"), wind.optString("dir_units", null)));
                }

                // The flight level is read from the first "FLnnn" or "Fnnn" token of the raw text
                if (report.getRawText() != null) {
                    // The raw text is split on spaces and slashes, so a field like "/FL350/"
                    // becomes its own token.
                    String[] tokens = report.getRawText().split(" |\\/");

                    for (String token : tokens) {
                        // "FL" is tried before the bare "F", so "FL350" gives 350 and "F090" gives
                        // 90. The first matching token wins and later ones are ignored.
                        if (token.startsWith("FL") && TextUtils.isDigitsOnly(token.substring(2))) {
                            report.setFlightLevel(Integer.parseInt(token.substring(2)));
                            break;
                        }

                        // Tokens such as "FEW020" start with F but fail the digit test, so they
                        // are passed over.
                        if (token.startsWith("F") && TextUtils.isDigitsOnly(token.substring(1))) {
                            report.setFlightLevel(Integer.parseInt(token.substring(1)));
                            break;
                        }
                    }
                }

                return report;
            }
        }

        return null;
    }

    //endregion

    //region Flight Category

    /**
     * Helper method; determines the flight category from the specified conditions
     *
     * @param strCond The METAR rawtext.
     * @param vis     The METAR visibility in SM.
     * @return The {@link Condition.FlightCategory}.
     */
    public static Condition.FlightCategory getFlightCategory(String strCond, double vis) {

        // A null raw text skips every check below, so it is reported as VFR.
        Condition.FlightCategory fc = Condition.FlightCategory.VFR;
        {
            // Visibility defaults to 10 statute miles. A passed value of exactly 0 means "not
            // reported", not zero visibility, so 0 keeps the default of 10.
            double visSm = 10;
            if (strCond != null) {
                // A layer such as "OVC008" gives 8 here, that is 800 ft.
                int ceiling; //in hundreds
                if (vis != 0) {
                    visSm = vis;
                }
                // The text is split on single spaces, and the tokens are only used by the layer
                // search below.
                List<String> parts = Arrays.asList(strCond.split(" "));
                // A clear-sky code is only found with a space on both sides. One that opens or
                // closes the raw text is missed, and the cloud layers are parsed instead.
                if (strCond.contains(" CLR ") || strCond.contains(" SKC ") || strCond.contains(" NSC ") || strCond.contains(" NCD ") || strCond.contains(" CAVOK ")) {
                    // 120 marks "no ceiling" and is tested again below. A real BKN120 or OVC120
                    // layer also gives 120, so it is treated the same as clear sky.
                    ceiling = 120;
                } else {    //need to parse out the cloud layers themselves
                    // Integer.MAX_VALUE marks "no broken or overcast layer found". In that case
                    // only the visibility decides the category.
                    ceiling = Integer.MAX_VALUE;

                    // The first BKN or OVC token sets the ceiling and ends the loop. FEW and SCT
                    // layers never count as a ceiling.
                    for (String part : parts) {
                        if (part.contains("BKN")) {
                            try {
                                // All non-digits are stripped, so "BKN015CB" gives 15. A token
                                // with no digits, such as a bare "BKN", throws
                                // NumberFormatException and is skipped, and the search goes on
                                // with the next token.
                                ceiling = Integer.parseInt(part.replaceAll("\\D+", ""));
                                break;
                            } catch (java.lang.NumberFormatException ignored) {
                            }
                        } else if (part.contains("OVC")) {
                            // Same digit extraction as for BKN: "OVC250" gives 250.
                            try {
                                ceiling = Integer.parseInt(part.replaceAll("\\D+", ""));
                                break;
                            } catch (java.lang.NumberFormatException ignored) {
                            }
                        }
                    }
                }
                //now see who wins
                if (ceiling == 120 && visSm > 5) {
                    // A clear-sky report with more than 5 SM is VFR. With lower visibility it falls
                    // through to the chain below, which then decides by visibility.
                    fc = Condition.FlightCategory.VFR;
                } else {
                    // Either a low ceiling or a low visibility lowers the category. Ceiling 4 with
                    // 10 SM is LIFR. Ceiling 25 with 10 SM is MVFR. No layer with 2 SM is IFR. No
                    // layer with 10 SM is VFR.
                    if (ceiling < 5 || visSm < 1) {
                        fc = Condition.FlightCategory.LIFR;
                    } else if (ceiling < 10 || visSm < 3) {
                        fc = Condition.FlightCategory.IFR;
                    } else if (ceiling <= 30 || visSm <= 5) {
                        fc = Condition.FlightCategory.MVFR;
                    } else {
                        fc = Condition.FlightCategory.VFR;
                    }
                }
                // With both values above the MVFR band the result is VFR. The MAX_VALUE marker is
                // left out because for it the chain above has already decided by visibility alone.
                if (ceiling > 30 && visSm > 5 && ceiling != Integer.MAX_VALUE) {
                    fc = Condition.FlightCategory.VFR;
                }
            }
        }
        return fc;
    }

    //endregion

    //region AirSigMet

    /**
     * Returns a Request Task to retrieve AirSigMetReports reports for the whole globe.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestAirSigMetReports(final RequestAirSigMetCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestAirSigMetReports : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();

        RequestTextProduct reportsTask = new RequestTextProduct("reports/airsigmet/all", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<AirSigMet>>() {
                            @Override
                            protected List<AirSigMet> doInBackground(Void... params) {
                                // Instances that parse to null, those with an unknown type, are
                                // left out.
                                List<AirSigMet> airSigMets = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        AirSigMet airSigMet = parseAirSigMet(instance.getJSONObject());

                                        if (airSigMet != null) {
                                            airSigMets.add(airSigMet);
                                        }
                                    }
                                }

                                return airSigMets;
                            }

                            @Override
                            protected void onPostExecute(List<AirSigMet> airSigMetReports) {
                                listener.onResponse(airSigMetReports, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses a JSON AIRMET/SIGMET to an {@link AirSigMet}.
     *
     * @param jsonObject The AIRMET/SIGMET to parse.
     * @return The resulting {@link AirSigMet} or null.
     */
    private static AirSigMet parseAirSigMet(JSONObject jsonObject) {
        AirSigMet airSigMet = null;
        AirSigMet.AirSigMetType type;

        // Only AIRMET, SIGMET and OUTLOOK are understood, and any other type returns null.
        switch (jsonObject.optString("type")) {
            case "AIRMET":
                type = AirSigMet.AirSigMetType.AIRMET;
                break;
            case "SIGMET":
                type = AirSigMet.AirSigMetType.SIGMET;
                break;
            case "OUTLOOK":
                type = AirSigMet.AirSigMetType.OUTLOOK;
                break;
            default:
                type = null;
                break;
        }

        if (type != null) {
            airSigMet = new AirSigMet(type);
            airSigMet.setRawText(jsonObject.optString("raw_text", null));
            // optString without a fallback gives "" for a missing valid_begin or valid_end, not
            // null.
            airSigMet.setValidBegin(jsonObject.optString("valid_begin"));
            airSigMet.setValidEnd(jsonObject.optString("valid_end"));

            JSONObject altitude = jsonObject.optJSONObject("altitude");
            if (altitude != null) {
                JSONObject min = altitude.optJSONObject("min");
                if (min != null) {
                    airSigMet.setAltitudeMin(DataValue.getDataValue(min.optDouble("value"), min.optString("units", null)));
                }

                JSONObject max = altitude.optJSONObject("max");
                if (max != null) {
                    airSigMet.setAltitudeMax(DataValue.getDataValue(max.optDouble("value"), max.optString("units", null)));
                }
            }

            JSONObject hazard = jsonObject.optJSONObject("hazard");
            if (hazard != null) {
                // Unknown hazard type or severity codes leave the field unset.
                switch (hazard.optString("type")) {
                    case "MTN OBSCN":
                        airSigMet.setHazardType(AirSigMet.HazardType.MTN_OBSCN);
                        break;
                    case "IFR":
                        airSigMet.setHazardType(AirSigMet.HazardType.IFR);
                        break;
                    case "TURB":
                        airSigMet.setHazardType(AirSigMet.HazardType.TURB);
                        break;
                    case "ICE":
                        airSigMet.setHazardType(AirSigMet.HazardType.ICE);
                        break;
                    case "CONVECTIVE":
                        airSigMet.setHazardType(AirSigMet.HazardType.CONVECTIVE);
                        break;
                    case "ASH":
                        airSigMet.setHazardType(AirSigMet.HazardType.ASH);
                        break;
                    default:
                        break;
                }

                switch (hazard.optString("severity")) {
                    case "NONE":
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.NONE);
                        break;
                    case "LT-MOD":
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.LT_MOD);
                        break;
                    case "MOD":
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.MOD);
                        break;
                    case "MOD-SEV":
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.MOD_SEV);
                        break;
                    case "SEV":
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.SEV);
                        break;
                    default:
                        break;
                }
            }

            JSONObject movement = jsonObject.optJSONObject("movement");
            if (movement != null) {
                JSONObject direction = movement.optJSONObject("direction");
                if (direction != null) {
                    airSigMet.setMovementDirection(DataValue.getDataValue(direction.optDouble("value"), direction.optString("units", null)));
                }

                JSONObject speed = movement.optJSONObject("speed");
                if (speed != null) {
                    airSigMet.setMovementSpeed(DataValue.getDataValue(speed.optDouble("value"), speed.optString("units", null)));
                }
            }

            JSONObject geometry = jsonObject.optJSONObject("geometry");
            if (geometry != null) {
                JSONArray coordinates = geometry.optJSONArray("coordinates");

                if (coordinates != null) {
                    for (int i = 0; i < coordinates.length(); i++) {
                        JSONArray coordinate = coordinates.optJSONArray(i);

                        if (coordinate != null) {
                            // Points are [longitude, latitude] pairs, and entries that are not
                            // arrays are skipped.
                            airSigMet.addCoordinate(new LatLng(coordinate.optDouble(1), coordinate.optDouble(0)));
                        }
                    }
                }
            }
        }

        return airSigMet;
    }

    //endregion

    //region TAFs Reports

    /**
     * Returns a Request Task to retrieve TAFs for whole globe.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestTAFs(final RequestTAFsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestTAFs : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();

        // No parameters are sent for the whole-globe request.
        RequestTextProduct reportsTask = new RequestTextProduct("reports/taf/all", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<TAF>>() {
                            @Override
                            protected List<TAF> doInBackground(Void... params) {
                                return parseTAFs(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<TAF> remoteTAFs) {
                                listener.onResponse(remoteTAFs, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve TAFs inside the specified bounds.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param northWest The North-West bounds coordinate.
     * @param southEast The South-East bounds coordinate.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestTAFs(LatLng northWest, LatLng southEast, final RequestTAFsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestTAFs : Callback can't be null");

            return null;
        }

        if (northWest == null) {
            Log.e("VelocityWeatherAPI", "requestTAFs : North-West coordinate can't be null");
            listener.onResponse(null, new Throwable("requestTAFs : North-West coordinate can't be null"));

            return null;
        }

        if (southEast == null) {
            Log.e("VelocityWeatherAPI", "requestTAFs : South-East coordinate can't be null");
            listener.onResponse(null, new Throwable("requestTAFs : South-East coordinate can't be null"));

            return null;
        }

        double east = southEast.longitude;
        double west = northWest.longitude;

        // When the bounds cross the antimeridian, clamp the side that is closer to it
        if (northWest.longitude > southEast.longitude) {
            // Same wrap handling as for aircraft reports. With NW 170 and SE -100 only -179.999 to
            // -100 is requested.
            if (Math.abs(-180.0f - southEast.longitude) > Math.abs(northWest.longitude - 180.0f)) {
                west = -179.999;
            } else {
                east = 179.999;
            }
        }

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(northWest.latitude));
        params.put("s_lat", Double.toString(southEast.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/taf/region", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<TAF>>() {
                            @Override
                            protected List<TAF> doInBackground(Void... params) {
                                return parseTAFs(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<TAF> remoteTAFs) {
                                listener.onResponse(remoteTAFs, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve TAFs for the specified {@link LatLng} coordinate and radius.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param radius     The radius.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestTAFs(LatLng coordinate, float radius, final RequestTAFsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestTAFs : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestTAFs : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestTAFs : Coordinate can't be null"));

            return null;
        }

        // Zero is rejected as well as negative values.
        if (radius <= 0.0f) {
            Log.e("VelocityWeatherAPI", "requestTAFs : Radius can't be less then 0");
            listener.onResponse(null, new Throwable("requestTAFs : Radius can't be less then 0"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("radius", radius);
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/taf/radius", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<TAF>>() {
                            @Override
                            protected List<TAF> doInBackground(Void... params) {
                                return parseTAFs(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<TAF> remoteTAFs) {
                                listener.onResponse(remoteTAFs, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve a specific TAF by location name,
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param stationName The station to retrieve the TAF from.
     * @param listener    The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestTAFs(String stationName, final RequestTAFsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestTAFs : Callback can't be null");

            return null;
        }

        if (stationName == null || stationName.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestTAFs : stationName == null || stationName.isEmpty()");
            listener.onResponse(null, new Throwable("requestTAFs : stationName == null || stationName.isEmpty()"));

            return null;
        }

        RequestParams params = new RequestParams();

        // The station name goes into the path as given, without encoding. The response is still
        // read as a batch, so the listener receives a list.
        RequestTextProduct reportsTask = new RequestTextProduct(String.format("reports/taf/station/%s.json", stationName), params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<TAF>>() {
                            @Override
                            protected List<TAF> doInBackground(Void... params) {
                                return parseTAFs(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<TAF> remoteTAFs) {
                                listener.onResponse(remoteTAFs, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses the batch product instances to a list of TAFs.
     *
     * @param batchProductInstances The instances to parse.
     * @return The list of TAFs.
     */
    private static List<TAF> parseTAFs(List<ProductInstance> batchProductInstances) {
        // Null instances and TAFs without station coordinates or id are skipped.
        List<TAF> tafs = new ArrayList<>();

        for (ProductInstance instance : batchProductInstances) {
            if (instance != null) {
                TAF taf = parseTAF(instance.getJSONObject());

                if (taf != null) {
                    tafs.add(taf);
                }
            }
        }

        return tafs;
    }

    /**
     * Parses a JSON TAF to a {@link TAF}.
     *
     * @param jsonObject The TAF to parse.
     * @return The resulting {@link TAF} or null.
     */
    private static TAF parseTAF(JSONObject jsonObject) {
        JSONObject station = jsonObject.optJSONObject("station");

        if (station != null) {
            JSONArray coordinates = station.optJSONArray("coordinates");
            String id = station.optString("id", null);

            if (coordinates != null && id != null) {
                // Coordinates are [longitude, latitude].
                TAF taf = new TAF(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), id);

                JSONObject elevation = station.optJSONObject("elev");
                if (elevation != null) {
                    taf.setElevation(DataValue.getDataValue(elevation.optDouble("value"), elevation.optString("units", null)));
                }

                taf.setRawText(jsonObject.optString("raw_text", null));
                taf.setRemarks(jsonObject.optString("remarks", null));
                // Times are kept as the raw strings from the response, and missing ones become "".
                taf.setValidBegin(jsonObject.optString("valid_begin"));
                taf.setValidEnd(jsonObject.optString("valid_end"));
                taf.setBulletinTime(jsonObject.optString("bulletin_time"));
                taf.setIssueTime(jsonObject.optString("issue_time"));

                JSONArray forecasts = jsonObject.optJSONArray("forecasts");
                if (forecasts != null) {
                    for (int i = 0; i < forecasts.length(); i++) {
                        JSONObject forecastObject = forecasts.optJSONObject(i);

                        if (forecastObject != null) {
                            TAFForecast forecast = new TAFForecast();
                            forecast.setUndecodedRawText(forecastObject.optString("undecoded_raw_text", null));

                            JSONObject changeIndicator = forecastObject.optJSONObject("change_indicator");
                            if (changeIndicator != null) {
                                // An unknown change indicator leaves the value unset.
                                // time_becoming is still read and is "" when missing.
                                switch (changeIndicator.optString("value")) {
                                    case "TEMPO":
                                        forecast.setChangeIndicatorValue(TAFForecast.ChangeIndicator.TEMPO);
                                        break;
                                    case "BECMG":
                                        forecast.setChangeIndicatorValue(TAFForecast.ChangeIndicator.BECMG);
                                        break;
                                    case "FM":
                                        forecast.setChangeIndicatorValue(TAFForecast.ChangeIndicator.FM);
                                        break;
                                    case "PROB":
                                        forecast.setChangeIndicatorValue(TAFForecast.ChangeIndicator.PROB);
                                        break;
                                    default:
                                        break;
                                }

                                forecast.setChangeIndicatorTime(changeIndicator.optString("time_becoming"));

                                JSONObject probability = changeIndicator.optJSONObject("probability");
                                if (probability != null) {
                                    forecast.setChangeIndicatorProbability(DataValue.getDataValue(probability.optDouble("value"), probability.optString("units", null)));
                                }
                            }

                            JSONObject wind = forecastObject.optJSONObject("wind");
                            if (wind != null) {
                                forecast.setWindSpeed(DataValue.getDataValue(wind.optDouble("speed"), wind.optString("speed_units", null)));
                                forecast.setWindDirection(DataValue.getDataValue(wind.optDouble("dir"), wind.optString("dir_units", null)));
                                // Gust is a plain float that is 0.0 when missing, while the other
                                // wind values are DataValues that hold NaN when missing.
                                forecast.setWindGust((float) wind.optDouble("gust", 0.0));
                                forecast.setWindShear(DataValue.getDataValue(wind.optDouble("shear"), wind.optString("shear_units", null)));
                                forecast.setWindShearHeight(DataValue.getDataValue(wind.optDouble("shear_height"), wind.optString("shear_height_units", null)));
                                forecast.setWindShearDirection(DataValue.getDataValue(wind.optDouble("shear_dir"), wind.optString("shear_dir_units", null)));
                            }

                            JSONObject visibility = forecastObject.optJSONObject("visibility");
                            if (visibility != null) {
                                forecast.setVisibility(DataValue.getDataValue(visibility.optDouble("value"), visibility.optString("units", null)));
                            }

                            JSONObject altimeter = forecastObject.optJSONObject("altimeter");
                            if (altimeter != null) {
                                forecast.setAltimeter(DataValue.getDataValue(altimeter.optDouble("value"), altimeter.optString("units", null)));
                            }

                            forecast.setValidBegin(forecastObject.optString("valid_begin"));
                            forecast.setValidEnd(forecastObject.optString("valid_end"));

                            JSONObject temperature = forecastObject.optJSONObject("temperature");
                            if (temperature != null) {
                                forecast.setTemperatureTime(temperature.optString("valid_time"));
                                forecast.setTemperatureSurface(DataValue.getDataValue(temperature.optDouble("surface"), temperature.optString("units", null)));
                                forecast.setTemperatureMax(DataValue.getDataValue(temperature.optDouble("max"), temperature.optString("units", null)));
                                forecast.setTemperatureMin(DataValue.getDataValue(temperature.optDouble("min"), temperature.optString("units", null)));
                            }

                            // The keys here are singular ("sky_condition", "icing_condition",
                            // "turbulence_condition"), unlike the plural keys in aircraft reports.
                            JSONArray skyConditions = forecastObject.optJSONArray("sky_condition");
                            if (skyConditions != null) {
                                for (int k = 0; k < skyConditions.length(); k++) {
                                    JSONObject conditionObject = skyConditions.optJSONObject(k);

                                    if (conditionObject != null) {
                                        TAFSkyCondition condition = new TAFSkyCondition();

                                        switch (conditionObject.optString("sky_cover")) {
                                            case "NSC":
                                                condition.setSkyCover(TAFSkyCondition.SkyCover.NSC);
                                                break;
                                            case "SKC":
                                                condition.setSkyCover(TAFSkyCondition.SkyCover.SKC);
                                                break;
                                            case "CLR":
                                                condition.setSkyCover(TAFSkyCondition.SkyCover.CLR);
                                                break;
                                            case "FEW":
                                                condition.setSkyCover(TAFSkyCondition.SkyCover.FEW);
                                                break;
                                            case "SCT":
                                                condition.setSkyCover(TAFSkyCondition.SkyCover.SCT);
                                                break;
                                            case "BKN":
                                                condition.setSkyCover(TAFSkyCondition.SkyCover.BKN);
                                                break;
                                            case "OVC":
                                                condition.setSkyCover(TAFSkyCondition.SkyCover.OVC);
                                                break;
                                            case "OVX":
                                                condition.setSkyCover(TAFSkyCondition.SkyCover.OVX);
                                                break;
                                            default:
                                                break;
                                        }

                                        switch (conditionObject.optString("cloud_type")) {
                                            case "CB":
                                                condition.setCloudType(TAFSkyCondition.CloudType.CB);
                                                break;
                                            case "CU":
                                                condition.setCloudType(TAFSkyCondition.CloudType.CU);
                                                break;
                                            case "TCU":
                                                condition.setCloudType(TAFSkyCondition.CloudType.TCU);
                                                break;
                                            default:
                                                break;
                                        }

                                        JSONObject cloudBase = conditionObject.optJSONObject("cloud_base");
                                        if (cloudBase != null) {
                                            condition.setBase(DataValue.getDataValue(cloudBase.optDouble("value"), cloudBase.optString("units", null)));
                                        }

                                        forecast.addSkyCondition(condition);
                                    }
                                }
                            }

                            JSONObject weather = forecastObject.optJSONObject("weather");
                            if (weather != null) {
                                forecast.setWeatherDecoded(weather.optString("decoded", null));
                                forecast.setWeatherEncoded(weather.optString("encoded", null));
                            }

                            JSONArray icingConditions = forecastObject.optJSONArray("icing_condition");
                            if (icingConditions != null) {
                                for (int k = 0; k < icingConditions.length(); k++) {
                                    JSONObject conditionObject = icingConditions.optJSONObject(k);

                                    if (conditionObject != null) {
                                        TAFIcingCondition condition = new TAFIcingCondition();
                                        // optInt gives 0 when "intensity" is missing.
                                        condition.setIntensity(conditionObject.optInt("intensity"));

                                        JSONObject altitude = conditionObject.optJSONObject("altitude");
                                        if (altitude != null) {
                                            JSONObject min = altitude.optJSONObject("min");
                                            if (min != null) {
                                                condition.setAltitudeMin(DataValue.getDataValue(min.optDouble("value"), min.optString("units", null)));
                                            }

                                            JSONObject max = altitude.optJSONObject("max");
                                            if (max != null) {
                                                condition.setAltitudeMax(DataValue.getDataValue(max.optDouble("value"), max.optString("units", null)));
                                            }
                                        }

                                        forecast.addIcingCondition(condition);
                                    }
                                }
                            }

                            JSONArray turbulenceConditions = forecastObject.optJSONArray("turbulence_condition");
                            if (turbulenceConditions != null) {
                                for (int k = 0; k < turbulenceConditions.length(); k++) {
                                    JSONObject conditionObject = turbulenceConditions.optJSONObject(k);

                                    if (conditionObject != null) {
                                        TAFTurbulenceCondition condition = new TAFTurbulenceCondition();

                                        JSONObject intensity = conditionObject.optJSONObject("intensity");
                                        if (intensity != null) {
                                            condition.setIntensityDecoded(intensity.optString("decoded", null));
                                            condition.setIntensityEncoded(intensity.optString("encoded", null));
                                        }

                                        JSONObject altitude = conditionObject.optJSONObject("altitude");
                                        if (altitude != null) {
                                            JSONObject min = altitude.optJSONObject("min");
                                            if (min != null) {
                                                condition.setAltitudeMin(DataValue.getDataValue(min.optDouble("value"), min.optString("units", null)));
                                            }

                                            JSONObject max = altitude.optJSONObject("max");
                                            if (max != null) {
                                                condition.setAltitudeMax(DataValue.getDataValue(max.optDouble("value"), max.optString("units", null)));
                                            }
                                        }

                                        forecast.addTurbulenceCondition(condition);
                                    }
                                }
                            }

                            // Every object entry in "forecasts" yields a forecast, even if all its
                            // fields are missing.
                            taf.addForecast(forecast);
                        }
                    }
                }

                return taf;
            }
        }

        return null;
    }

    //endregion

    //region TFRs Reports

    /**
     * Returns a Request Task to retrieve TFRs for whole globe.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestTFRs(final RequestTFRsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestTFRs : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();

        RequestTextProduct reportsTask = new RequestTextProduct("reports/tfr/all", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<TFR>>() {
                            @Override
                            protected List<TFR> doInBackground(Void... params) {
                                return parseTFRs(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<TFR> tfrs) {
                                listener.onResponse(tfrs, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve TFRs at the specified coordinate, starting from the specified time.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param fromTime   The TFR from time.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestTFRs(LatLng coordinate, String fromTime, final RequestTFRsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestTFRs : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestTFRs : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestTFRs : Coordinate can't be null"));

            return null;
        }

        // Only null is rejected, so an empty fromTime is sent as it is.
        if (fromTime == null) {
            Log.e("VelocityWeatherAPI", "requestTFRs : From can't be null");
            listener.onResponse(null, new Throwable("requestTFRs : From can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));
        params.put("from", fromTime);

        RequestTextProduct reportsTask = new RequestTextProduct("reports/tfr/point", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<TFR>>() {
                            @Override
                            protected List<TFR> doInBackground(Void... params) {
                                return parseTFRs(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<TFR> tfrs) {
                                listener.onResponse(tfrs, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses the batch product instances to a list of TFRs.
     *
     * @param batchProductInstances The instances to parse.
     * @return The list of TFRs.
     */
    private static List<TFR> parseTFRs(List<ProductInstance> batchProductInstances) {
        List<TFR> tfrs = new ArrayList<>();

        for (ProductInstance instance : batchProductInstances) {
            if (instance != null) {
                // Every non-null instance yields a TFR. Unlike TAFs or buoys, nothing is rejected
                // here.
                tfrs.add(parseTFR(instance.getJSONObject()));
            }
        }

        return tfrs;
    }

    /**
     * Parses a JSON TFR to a {@link TFR}.
     *
     * @param jsonObject The TFR to parse.
     * @return The resulting {@link TFR}.
     */
    private static TFR parseTFR(JSONObject jsonObject) {
        TFR tfr = new TFR();
        tfr.setIssueTime(jsonObject.optString("issuetime", null));
        tfr.setModified(jsonObject.optString("modified", null));
        tfr.setNotamId(jsonObject.optString("notam_id", null));
        // optInt gives 0 for a missing id.
        tfr.setIdentifier(jsonObject.optInt("id"));
        tfr.setType(jsonObject.optString("type", null));
        tfr.setShape(jsonObject.optString("shape", null));
        tfr.setComment(jsonObject.optString("comment", null));
        tfr.setText(jsonObject.optString("text", null));
        tfr.setName(jsonObject.optString("name", null));

        JSONObject appearance = jsonObject.optJSONObject("appearance");
        if (appearance != null) {
            JSONObject outline = appearance.optJSONObject("outline");
            if (outline != null) {
                tfr.setOutlineColor(outline.optString("color", null));
                tfr.setOutlineWidth(outline.optInt("width"));
            }

            JSONObject fill = appearance.optJSONObject("fill");
            if (fill != null) {
                tfr.setFillColor(fill.optString("color", null));
                tfr.setFillPattern(fill.optString("pattern", null));

                String fillType = fill.optString("type", null);
                if (fillType != null) {
                    // Any fill type other than "partial" is treated as SOLID.
                    tfr.setFillType(fillType.equals("partial") ? TFR.FillType.PARTIAL : TFR.FillType.SOLID);
                }
            }
        }

        JSONObject altitude = jsonObject.optJSONObject("altitude");
        if (altitude != null) {
            JSONObject min = altitude.optJSONObject("min");
            if (min != null) {
                // Here "units" has no null fallback, so a missing key gives "".
                tfr.setAltitudeMin(DataValue.getDataValue(min.optDouble("value"), min.optString("units")));

                String referencePoint = min.optString("reference_point", null);
                if (referencePoint != null) {
                    // Any reference point other than "AGL" is treated as MSL.
                    tfr.setAltitudeMinReferencePoint(referencePoint.equals("AGL") ? TFR.AltitudeReferencePoint.AGL : TFR.AltitudeReferencePoint.MSL);
                }
            }

            JSONObject max = altitude.optJSONObject("max");
            if (max != null) {
                tfr.setAltitudeMax(DataValue.getDataValue(max.optDouble("value"), max.optString("units")));

                String referencePoint = max.optString("reference_point", null);
                if (referencePoint != null) {
                    tfr.setAltitudeMaxReferencePoint(referencePoint.equals("AGL") ? TFR.AltitudeReferencePoint.AGL : TFR.AltitudeReferencePoint.MSL);
                }
            }
        }

        JSONObject geometry = jsonObject.optJSONObject("geometry");
        if (geometry != null) {
            JSONArray coordinates = geometry.optJSONArray("coordinates");

            if (coordinates != null) {
                // Only the first element of geometry.coordinates is read. It holds the polygons,
                // each a list of [longitude, latitude] points.
                JSONArray polygons = coordinates.optJSONArray(0);

                if (polygons != null) {
                    for (int i = 0; i < polygons.length(); i++) {
                        JSONArray polygon = polygons.optJSONArray(i);

                        if (polygon != null) {
                            List<LatLng> points = new ArrayList<>();

                            for (int k = 0; k < polygon.length(); k++) {
                                JSONArray point = polygon.optJSONArray(k);

                                if (point != null) {
                                    points.add(new LatLng(point.optDouble(1), point.optDouble(0)));
                                }
                            }

                            // A polygon is added even when none of its points could be read.
                            tfr.addPolygon(points);
                        }
                    }
                }
            }
        }

        return tfr;
    }

    //endregion

    //region MarineZones Reports

    /**
     * Returns a Request Task to retrieve all US Marine Zones.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestUSMarineZones(final RequestMarineZonesCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineZones : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();

        RequestTextProduct reportsTask = new RequestTextProduct("reports/forecast/marine/us/zones/all", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<MarineZone>>() {
                            @Override
                            protected List<MarineZone> doInBackground(Void... params) {
                                return parseMarineZones(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<MarineZone> marineZones) {
                                listener.onResponse(marineZones, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve US Marine Zones by the specified {@code nwsOfficeId}.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param nwsOfficeId The NWS office identifier.
     * @param listener    The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestUSMarineZones(String nwsOfficeId, final RequestMarineZonesCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineZones : Callback can't be null");

            return null;
        }

        // Only null is rejected. An empty id is appended as is, giving a path that ends in "/id/".
        if (nwsOfficeId == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineZones : nwsOfficeId can't be null");
            listener.onResponse(null, new Throwable("requestUSMarineZones : nwsOfficeId can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();

        // The id is appended to the path without encoding.
        RequestTextProduct reportsTask = new RequestTextProduct("reports/forecast/marine/us/zones/id/" + nwsOfficeId, params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<MarineZone>>() {
                            @Override
                            protected List<MarineZone> doInBackground(Void... params) {
                                return parseMarineZones(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<MarineZone> marineZones) {
                                listener.onResponse(marineZones, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses the batch product instances to a list of marine zones.
     *
     * @param batchProductInstances The instances to parse.
     * @return The list of marine zones.
     */
    private static List<MarineZone> parseMarineZones(List<ProductInstance> batchProductInstances) {
        List<MarineZone> marineZones = new ArrayList<>();

        for (ProductInstance instance : batchProductInstances) {
            if (instance != null) {
                // Every non-null instance yields a zone, even one without a station.
                marineZones.add(parseMarineZone(instance.getJSONObject()));
            }
        }

        return marineZones;
    }

    /**
     * Parses a JSON marine zone to a {@link MarineZone}.
     *
     * @param jsonObject The marine zone to parse.
     * @return The resulting {@link MarineZone}.
     */
    private static MarineZone parseMarineZone(JSONObject jsonObject) {
        MarineZone marineZone = new MarineZone();

        JSONObject station = jsonObject.optJSONObject("station");
        if (station != null) {
            marineZone.setNwsOfficeName(station.optString("name", null));
            marineZone.setNwsOfficeId(station.optString("id", null));

            JSONArray coordinates = station.optJSONArray("coordinates");
            if (coordinates != null) {
                // Coordinates are [longitude, latitude].
                marineZone.setCoordinate(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
            }
        }

        JSONArray zones = jsonObject.optJSONArray("zones");
        if (zones != null) {
            for (int i = 0; i < zones.length(); i++) {
                String zone = zones.optString(i, null);

                if (zone != null) {
                    marineZone.addZone(zone);
                }
            }
        }

        return marineZone;
    }

    //endregion

    //region MarineForecasts Reports

    /**
     * Returns a Request Task to retrieve all US Marine Forecasts.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestUSMarineForecasts(final RequestMarineForecastsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineForecasts : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();

        RequestTextProduct reportsTask = new RequestTextProduct("reports/forecast/marine/us/all", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<MarineForecast>>() {
                            @Override
                            protected List<MarineForecast> doInBackground(Void... params) {
                                return parseMarineForecasts(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<MarineForecast> remoteMarineForecasts) {
                                listener.onResponse(remoteMarineForecasts, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve US Marine Forecasts at the specified coordinate.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestUSMarineForecasts(LatLng coordinate, final RequestMarineForecastsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineForecasts : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineForecasts : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestUSMarineForecasts : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/forecast/marine/us/point", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<MarineForecast>>() {
                            @Override
                            protected List<MarineForecast> doInBackground(Void... params) {
                                return parseMarineForecasts(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<MarineForecast> remoteMarineForecasts) {
                                listener.onResponse(remoteMarineForecasts, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses the batch product instances to a list of marine forecasts.
     *
     * @param batchProductInstances The instances to parse.
     * @return The list of marine forecasts.
     */
    private static List<MarineForecast> parseMarineForecasts(List<ProductInstance> batchProductInstances) {
        List<MarineForecast> marineForecasts = new ArrayList<>();

        for (ProductInstance instance : batchProductInstances) {
            if (instance != null) {
                marineForecasts.add(parseMarineForecast(instance.getJSONObject()));
            }
        }

        return marineForecasts;
    }

    /**
     * Parses a JSON marine forecast to a {@link MarineForecast}.
     *
     * @param jsonObject The marine forecast to parse.
     * @return The resulting {@link MarineForecast}.
     */
    private static MarineForecast parseMarineForecast(JSONObject jsonObject) {
        MarineForecast marineForecast = new MarineForecast();
        marineForecast.setCategory(jsonObject.optString("category"));
        marineForecast.setFileHeader(jsonObject.optString("file_header"));
        marineForecast.setBlockHeader(jsonObject.optString("block_header"));
        // Without fallbacks, missing strings here become "" rather than null.
        marineForecast.setIssueTime(jsonObject.optString("issuetime"));

        JSONObject zone = jsonObject.optJSONObject("zone");
        if (zone != null) {
            marineForecast.setZoneId(zone.optString("id"));
            marineForecast.setNwsOffice(zone.optString("nws_office"));
        }

        // When a single "text" is present, the per-period "forecast" array is ignored.
        if (jsonObject.has("text")) {
            marineForecast.setText(jsonObject.optString("text", null));
        } else {
            JSONArray forecasts = jsonObject.optJSONArray("forecast");

            if (forecasts != null) {
                for (int i = 0; i < forecasts.length(); i++) {
                    JSONObject forecastObject = forecasts.optJSONObject(i);
                    MarineZoneForecast zoneForecast = new MarineZoneForecast();
                    zoneForecast.setText(forecastObject.optString("text"));
                    zoneForecast.setPeriod(forecastObject.optString("period"));
                    marineForecast.addForecast(zoneForecast);
                }
            }
        }

        return marineForecast;
    }

    //endregion

    //endregion

    //region Basic Wx

    //region NDFD

    /**
     * Returns a Request Task to find NDFD Hourly weather report in the specified coordinate.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestNDFDHourly(final LatLng coordinate, final RequestNDFDHourlyCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDHourly : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDHourly : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestNDFDHourly : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        // Five decimals with Locale.US: about a metre of latitude, always with a dot separator.
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/ndfd/hourly.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        // Single-response requests are parsed inline in onLoaded, without a
                        // background task. A missing array gives an empty list with no error.
                        List<Forecast> forecasts = new ArrayList<>();
                        JSONArray jsonArray = productInstance.getJSONArray();

                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);

                                if (jsonObject != null) {
                                    forecasts.add(parseForecast(jsonObject));
                                }
                            }
                        }

                        listener.onResponse(forecasts, null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to find NDFD Basic weather report in the specified coordinate.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestNDFDBasic(final LatLng coordinate, final RequestNDFDDailyCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDBasic : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDBasic : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestNDFDBasic : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/ndfd/basic.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        List<DailyForecast> dailyForecasts = new ArrayList<>();
                        JSONArray jsonArray = productInstance.getJSONArray();

                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);

                                if (jsonObject != null) {
                                    dailyForecasts.add(parseDailyForecast(jsonObject));
                                }
                            }
                        }

                        listener.onResponse(dailyForecasts, null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses a JSON object into a single forecast.
     *
     * @param object The JSON object to parse.
     * @return The resulting {@link Forecast}.
     */
    private static Forecast parseForecast(JSONObject object) {
        Forecast forecast = new Forecast();
        forecast.setDaylight(object.optBoolean("daylight"));
        forecast.setValidBegin(object.optString("valid_begin", null));

        JSONObject jsonObject = object.optJSONObject("cloud_cover");
        if (jsonObject != null) {
            forecast.setCloudCoverValue(DataValue.getDataValue(jsonObject.optDouble("value"), jsonObject.optString("units", null)));
            forecast.setCloudCoverText(jsonObject.optString("text", null));
        }

        jsonObject = object.optJSONObject("relative_humidity");
        if (jsonObject != null) {
            forecast.setRelativeHumidity(DataValue.getDataValue(jsonObject.optDouble("value"), jsonObject.optString("units", null)));
        }

        jsonObject = object.optJSONObject("temperature");
        if (jsonObject != null) {
            forecast.setTemperature(DataValue.getDataValue(jsonObject.optDouble("value"), jsonObject.optString("units", null)));
            forecast.setDewPoint(DataValue.getDataValue(jsonObject.optDouble("dew_point"), jsonObject.optString("units", null)));
            forecast.setHeatIndex(DataValue.getDataValue(jsonObject.optDouble("heat_index"), jsonObject.optString("units", null)));
            forecast.setWindChill(DataValue.getDataValue(jsonObject.optDouble("wind_chill"), jsonObject.optString("units", null)));
        }

        jsonObject = object.optJSONObject("weather_code");
        if (jsonObject != null) {
            forecast.setWeatherCodeValue(jsonObject.optString("value", null));
            forecast.setWeatherCodeText(jsonObject.optString("text", null));
        }

        jsonObject = object.optJSONObject("wind");
        if (jsonObject != null) {
            forecast.setWindSpeed(DataValue.getDataValue(jsonObject.optDouble("speed"), jsonObject.optString("speed_units", null)));
            forecast.setWindDirection(DataValue.getDataValue(jsonObject.optDouble("dir"), jsonObject.optString("dir_units", null)));
            // Gust reads the same speed_units as the speed.
            forecast.setWindGust(DataValue.getDataValue(jsonObject.optDouble("gust"), jsonObject.optString("speed_units", null)));
        }

        jsonObject = object.optJSONObject("precipitation");
        if (jsonObject != null) {
            JSONObject subJsonObject = jsonObject.optJSONObject("accumulation");
            if (subJsonObject != null) {
                forecast.setPrecipitationSnow(DataValue.getDataValue(subJsonObject.optDouble("snow"), subJsonObject.optString("units", null)));
                forecast.setPrecipitationLiquid(DataValue.getDataValue(subJsonObject.optDouble("liquid"), subJsonObject.optString("units", null)));
            }

            subJsonObject = jsonObject.optJSONObject("probability");
            if (subJsonObject != null) {
                forecast.setPrecipitationProbability(DataValue.getDataValue(subJsonObject.optDouble("value"), subJsonObject.optString("units", null)));
            }
        }

        return forecast;
    }

    /**
     * Parses a JSON object into a daily forecast.
     *
     * @param jsonObject The JSON object to parse.
     * @return The resulting {@link DailyForecast}.
     */
    private static DailyForecast parseDailyForecast(JSONObject jsonObject) {
        DailyForecast dailyForecast = new DailyForecast();

        JSONObject daytime = jsonObject.optJSONObject("daytime");
        if (daytime != null) {
            // A missing section leaves the daytime or nighttime forecast unset rather than empty.
            dailyForecast.daytimeForecast = parseForecast(daytime);
        }

        JSONObject nighttime = jsonObject.optJSONObject("nighttime");
        if (nighttime != null) {
            dailyForecast.nighttimeForecast = parseForecast(nighttime);
        }

        JSONObject temperature = jsonObject.optJSONObject("temperature");
        if (temperature != null) {
            dailyForecast.temperatureMax = DataValue.getDataValue(temperature.optDouble("max"), temperature.optString("units", null));
            dailyForecast.temperatureMin = DataValue.getDataValue(temperature.optDouble("min"), temperature.optString("units", null));
        }

        return dailyForecast;
    }

    //endregion

    //endregion

    //region Alerts

    //region Poly Alerts Reports

    /**
     * Returns a Request Task to retrieve Poly Alerts for whole globe.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestPolyAlerts(final RequestPolyAlertsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestPolyAlerts : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();

        // The whole globe is requested as a region, with the same 179.999 east edge the wrap
        // handling uses.
        double east = 179.999d;
        double west = -180d;
        double north = 90d;
        double south = -90d;

        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(north));
        params.put("s_lat", Double.toString(south));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/alert/poly/region.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        // The region endpoint answers with one array, which is parsed inline.
                        listener.onResponse(parsePolyAlerts(productInstance.getJSONArray()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve Poly Alerts inside the specified bounds.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param northWest The North-West bounds coordinate.
     * @param southEast The South-East bounds coordinate.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestPolyAlerts(LatLng northWest, LatLng southEast, final RequestPolyAlertsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestPolyAlerts : Callback can't be null");

            return null;
        }

        if (northWest == null) {
            Log.e("VelocityWeatherAPI", "requestPolyAlerts : North-West coordinate can't be null");
            listener.onResponse(null, new Throwable("requestPolyAlerts : North-West coordinate can't be null"));

            return null;
        }

        if (southEast == null) {
            Log.e("VelocityWeatherAPI", "requestPolyAlerts : South-East coordinate can't be null");
            listener.onResponse(null, new Throwable("requestPolyAlerts : South-East coordinate can't be null"));

            return null;
        }

        double east = southEast.longitude;
        double west = northWest.longitude;

        // When the bounds cross the antimeridian, clamp the side that is closer to it
        if (northWest.longitude > southEast.longitude) {
            // Only the wider side of 180° is requested when the box wraps. With NW 120 and SE -175
            // the request spans 120 to 179.999.
            if (Math.abs(-180.0f - southEast.longitude) > Math.abs(northWest.longitude - 180.0f)) {
                west = -179.999;
            } else {
                east = 179.999;
            }
        }

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(northWest.latitude));
        params.put("s_lat", Double.toString(southEast.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/alert/poly/region.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        listener.onResponse(parsePolyAlerts(productInstance.getJSONArray()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses an array of JSON poly alerts to a list of {@link PolyAlert}.
     *
     * @param jsonArray The array of alerts to parse.
     * @return The list of alerts.
     */
    static List<PolyAlert> parsePolyAlerts(JSONArray jsonArray) {
        List<PolyAlert> polyAlerts = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Strict getters are used. An alert missing its geometry, coordinates or code, or
                // with one malformed point, throws JSONException and is dropped whole rather than
                // kept with some of its points.
                JSONObject alert = jsonArray.getJSONObject(i);
                JSONArray coordinates = alert.getJSONObject("geometry").getJSONArray("coordinates");
                // The polygon's color is looked up from the alert code through MediaManager.
                PolyAlert polyAlert = new PolyAlert(MediaManager.getInstance().getColorForAlertCode(alert.getString("code")));

                for (int k = 0; k < coordinates.length(); k++) {
                    JSONArray point = coordinates.getJSONArray(k);
                    // Points are [longitude, latitude].
                    polyAlert.addPoint(new LatLng(point.getDouble(1), point.getDouble(0)));
                }

                polyAlerts.add(polyAlert);
            } catch (JSONException ignored) {
            }
        }

        return polyAlerts;
    }

    //endregion

    //region Alerts Reports

    /**
     * Returns a Request Task to retrieve all Alerts in the specified coordinate.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestAlerts(final LatLng coordinate, final RequestAlertsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestAlerts : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestAlerts : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestAlerts : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        // Five decimals with a dot separator.
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/alert/all-poly/point.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        listener.onResponse(parseAlerts(productInstance.getJSONArray()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses an array of JSON alerts to a list of {@link Alert}.
     *
     * @param jsonArray The array of alerts to parse.
     * @return The list of alerts.
     */
    private static List<Alert> parseAlerts(JSONArray jsonArray) {
        List<Alert> alerts = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            if (jsonObject != null) {
                // Every object entry yields an alert. All fields are optional and null when
                // missing.
                Alert alert = new Alert();
                alert.setText(jsonObject.optString("text", null));
                alert.setValidEnd(jsonObject.optString("valid_end", null));
                alert.setType(jsonObject.optString("type", null));
                alert.setCode(jsonObject.optString("code", null));
                alerts.add(alert);
            }
        }

        return alerts;
    }

    //endregion

    //endregion

    //region Buoys

    //region Buoy Reports

    /**
     * Returns a Request Task to retrieve Buoys reports inside the specified bounds.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param northWest The North-West bounds coordinate.
     * @param southEast The South-East bounds coordinate.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestBuoys(LatLng northWest, LatLng southEast, final RequestBuoysCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestBuoys : Callback can't be null");

            return null;
        }

        if (northWest == null) {
            Log.e("VelocityWeatherAPI", "requestBuoys : North-West coordinate can't be null");
            listener.onResponse(null, new Throwable("requestBuoys : North-West coordinate can't be null"));

            return null;
        }

        if (southEast == null) {
            Log.e("VelocityWeatherAPI", "requestBuoys : South-East coordinate can't be null");
            listener.onResponse(null, new Throwable("requestBuoys : South-East coordinate can't be null"));

            return null;
        }

        double east = southEast.longitude;
        double west = northWest.longitude;

        // When the bounds cross the antimeridian, clamp the side that is closer to it
        if (northWest.longitude > southEast.longitude) {
            // Same wrap handling: the narrower side of 180° is left out of the request.
            if (Math.abs(-180.0f - southEast.longitude) > Math.abs(northWest.longitude - 180.0f)) {
                west = -179.999;
            } else {
                east = 179.999;
            }
        }

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(northWest.latitude));
        params.put("s_lat", Double.toString(southEast.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/buoy/region", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<Buoy>>() {
                            @Override
                            protected List<Buoy> doInBackground(Void... params) {
                                return parseBuoys(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<Buoy> buoyReports) {
                                listener.onResponse(buoyReports, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Request buoy report through station id. Caller must implement requestListener to receive the report data
     *
     * @param stationId The station ID of the buoy reporting station.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestBuoy(String stationId, final RequestBuoyCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestBuoy : Callback can't be null");

            return null;
        }

        if (stationId == null || stationId.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestBuoy : stationName == null || stationName.isEmpty()");
            listener.onResponse(null, new Throwable("requestBuoy : stationName == null || stationName.isEmpty()"));

            return null;
        }

        RequestParams params = new RequestParams();

        // The station id goes into the path without encoding.
        RequestTextProduct reportsTask = new RequestTextProduct(String.format("reports/buoy/station/%s.json", stationId), params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        // A single buoy without station coordinates or id parses to null, and the
                        // listener then gets null with no error.
                        listener.onResponse(parseBuoy(productInstance.getJSONObject()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Request buoy reports, all stations. Caller must implement requestListener to receive the report data.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestBuoys(final RequestBuoysCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestBuoys : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();

        // No parameters are sent for the all-stations request.
        RequestTextProduct reportsTask = new RequestTextProduct("reports/buoy/all", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<Buoy>>() {
                            @Override
                            protected List<Buoy> doInBackground(Void... params) {
                                return parseBuoys(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<Buoy> buoyReports) {
                                listener.onResponse(buoyReports, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses the batch product instances to a list of buoys.
     *
     * @param batchProductInstances The instances to parse.
     * @return The list of buoys.
     */
    private static List<Buoy> parseBuoys(List<ProductInstance> batchProductInstances) {
        List<Buoy> buoys = new ArrayList<>();

        for (ProductInstance instance : batchProductInstances) {
            if (instance != null) {
                Buoy buoy = parseBuoy(instance.getJSONObject());

                if (buoy != null) {
                    buoys.add(buoy);
                }
            }
        }

        return buoys;
    }

    /**
     * Parses a JSON buoy report to a {@link Buoy}.
     *
     * @param jsonObject The buoy report to parse.
     * @return The resulting {@link Buoy} or null.
     */
    private static Buoy parseBuoy(JSONObject jsonObject) {
        // A buoy needs station coordinates and an id. Anything else returns null and is left out
        // of lists.
        JSONObject station = jsonObject.optJSONObject("station");

        if (station != null) {
            JSONArray coordinates = station.optJSONArray("coordinates");
            String id = station.optString("id", null);

            if (coordinates != null && id != null) {
                Buoy buoy = new Buoy(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), id);
                buoy.setName(station.optString("name", null));

                JSONObject elevation = station.optJSONObject("elev");
                if (elevation != null) {
                    buoy.setElevation(DataValue.getDataValue(elevation.optDouble("value"), elevation.optString("units", null)));
                }

                JSONObject temperature = jsonObject.optJSONObject("temperature");
                if (temperature != null) {
                    buoy.setTemperature(DataValue.getDataValue(temperature.optDouble("value"), temperature.optString("units", null)));
                    buoy.setDewPoint(DataValue.getDataValue(temperature.optDouble("dew_point"), temperature.optString("units", null)));
                    buoy.setHeatIndex(DataValue.getDataValue(temperature.optDouble("heat_index"), temperature.optString("units", null)));
                    buoy.setWindChill(DataValue.getDataValue(temperature.optDouble("wind_chill"), temperature.optString("units", null)));
                }

                JSONObject pressure = jsonObject.optJSONObject("pressure");
                if (pressure != null) {
                    buoy.setPressure(DataValue.getDataValue(pressure.optDouble("value"), pressure.optString("units", null)));
                }

                JSONObject wind = jsonObject.optJSONObject("wind");
                if (wind != null) {
                    buoy.setWindSpeed(DataValue.getDataValue(wind.optDouble("speed"), wind.optString("speed_units", null)));
                    buoy.setWindDirection(DataValue.getDataValue(wind.optDouble("dir"), wind.optString("dir_units", null)));
                    // Gust reads the same speed_units as the speed.
                    buoy.setWindGust(DataValue.getDataValue(wind.optDouble("gust"), wind.optString("speed_units", null)));
                }

                JSONObject wave = jsonObject.optJSONObject("wave");
                if (wave != null) {
                    buoy.setWaweHeight(DataValue.getDataValue(wave.optDouble("height"), wave.optString("units", null)));

                    JSONObject domPeriod = wave.optJSONObject("dom_period");
                    if (domPeriod != null) {
                        buoy.setWaweDomPeriod(DataValue.getDataValue(domPeriod.optDouble("value"), domPeriod.optString("units", null)));
                    }
                }

                JSONObject waterTemperature = jsonObject.optJSONObject("water_temperature");
                if (waterTemperature != null) {
                    buoy.setWaterTemperature(DataValue.getDataValue(waterTemperature.optDouble("value"), waterTemperature.optString("units", null)));
                }

                JSONObject relativeHumidity = jsonObject.optJSONObject("relative_humidity");
                if (relativeHumidity != null) {
                    buoy.setRelativeHumidity(DataValue.getDataValue(relativeHumidity.optDouble("value"), relativeHumidity.optString("units", null)));
                }

                JSONObject tide = jsonObject.optJSONObject("tide");
                if (tide != null) {
                    buoy.setTide(DataValue.getDataValue(tide.optDouble("value"), tide.optString("units", null)));
                }

                return buoy;
            }
        }

        return null;
    }

    //endregion

    //endregion

    //region Lightning

    //region Lightning Strikes Reports

    /**
     * Returns a Request Task to retrieve Lightning Strikes inside the specified bounds.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param northWest The North-West bounds coordinate.
     * @param southEast The South-East bounds coordinate.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestLightningStrikes(LatLng northWest, LatLng southEast, final RequestLightningStrikesCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikes : Callback can't be null");

            return null;
        }

        if (northWest == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikes : North-West coordinate can't be null");
            listener.onResponse(null, new Throwable("requestLightningStrikes : North-West coordinate can't be null"));

            return null;
        }

        if (southEast == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikes : South-East coordinate can't be null");
            listener.onResponse(null, new Throwable("requestLightningStrikes : South-East coordinate can't be null"));

            return null;
        }

        double east = southEast.longitude;
        double west = northWest.longitude;

        // When the bounds cross the antimeridian, clamp the side that is closer to it
        if (northWest.longitude > southEast.longitude) {
            // Same wrap handling as the other region requests. Reports in the narrower side of a
            // wrapping box are not returned.
            if (Math.abs(-180.0f - southEast.longitude) > Math.abs((northWest.longitude - 180.0f))) {
                west = -179.999;
            } else {
                east = 179.999;
            }
        }

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(northWest.latitude));
        params.put("s_lat", Double.toString(southEast.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/lightning/region.json", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        // Each instance holds an array of strikes, and all of them are merged into
                        // one list.
                        new AsyncTask<Void, Void, List<LightningStrike>>() {
                            @Override
                            protected List<LightningStrike> doInBackground(Void... params) {
                                List<LightningStrike> lightningStrikes = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        lightningStrikes.addAll(parseLightningStrikes(instance.getJSONArray()));
                                    }
                                }

                                return lightningStrikes;
                            }

                            @Override
                            protected void onPostExecute(List<LightningStrike> lightningStrikes) {
                                listener.onResponse(lightningStrikes, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve Lightning Strikes for whole globe.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestLightningStrikes(final RequestLightningStrikesCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikes : Callback can't be null");

            return null;
        }

        double east = 179.999d;
        // The whole globe is requested as a region, with the same bounds as the whole-globe alert
        // request.
        double west = -180d;
        double north = 90d;
        double south = -90d;

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(north));
        params.put("s_lat", Double.toString(south));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/lightning/region.json", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<LightningStrike>>() {
                            @Override
                            protected List<LightningStrike> doInBackground(Void... params) {
                                List<LightningStrike> lightningStrikes = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        lightningStrikes.addAll(parseLightningStrikes(instance.getJSONArray()));
                                    }
                                }

                                return lightningStrikes;
                            }

                            @Override
                            protected void onPostExecute(List<LightningStrike> lightningStrikes) {
                                listener.onResponse(lightningStrikes, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    //endregion

    //region Lightning Strikes

    /**
     * Returns a Request Task to retrieve Lightning Strikes Count for a specific region.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param northWest The North-West bounds coordinate.
     * @param southEast The South-East bounds coordinate.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestLightningStrikesCount(LatLng northWest, LatLng southEast, final RequestLightningStrikesCountCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikesCount : Callback can't be null");

            return null;
        }

        if (northWest == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikesCount : North-West coordinate can't be null");
            // This callback reports a count, so -1 is passed as the count on every failure path.
            listener.onResponse(-1, new Throwable("requestLightningStrikesCount : North-West coordinate can't be null"));

            return null;
        }

        if (southEast == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikesCount : South-East coordinate can't be null");
            listener.onResponse(-1, new Throwable("requestLightningStrikesCount : South-East coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        // The bounds are sent unchanged. Unlike the other region requests, a box that wraps past
        // 180° is not adjusted, so w_lon may be greater than e_lon.
        params.put("w_lon", Double.toString(northWest.longitude));
        params.put("e_lon", Double.toString(southEast.longitude));
        params.put("n_lat", Double.toString(northWest.latitude));
        params.put("s_lat", Double.toString(southEast.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/lightning/count/region.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        // A missing strike_count reads as 0.
                        listener.onResponse(productInstance.getJSONObject().optInt("strike_count"), null);
                    } else {
                        listener.onResponse(-1, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses an array of JSON lightning strikes to a list of lightning strikes.
     *
     * @param jsonArray The array of lightning strikes to parse.
     * @return The list of lightning strikes.
     */
    static List<LightningStrike> parseLightningStrikes(JSONArray jsonArray) {
        List<LightningStrike> lightningStrikes = new ArrayList<>();
        // This format expects milliseconds (".SSS"). A time without them fails to parse, and the
        // strike is then kept without a date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            if (jsonObject != null) {
                JSONArray coordinates = jsonObject.optJSONArray("coordinates");

                if (coordinates != null) {
                    LightningStrike lightningStrike = new LightningStrike(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));

                    // A missing intensity reads as 0, and the strike is kept even when its date
                    // fails to parse.
                    lightningStrike.setIntensity(jsonObject.optInt("intensity"));

                    try {
                        lightningStrike.setDate(format.parse(jsonObject.optString("time")));
                    } catch (ParseException ignored) {
                    }

                    lightningStrikes.add(lightningStrike);
                }
            }
        }

        return lightningStrikes;
    }

    //endregion

    //endregion

    //region Ships

    //region Ship Reports

    /**
     * Returns a Request Task to retrieve Ships Reports.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestShips(final RequestShipsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestShips : Callback can't be null.");

            return null;
        }

        RequestParams params = new RequestParams();

        RequestTextProduct reportsTask = new RequestTextProduct("reports/ship/all", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<Ship>>() {
                            @Override
                            protected List<Ship> doInBackground(Void... params) {
                                return parseShips(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<Ship> shipReports) {
                                listener.onResponse(shipReports, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve Ship Reports inside the specified bounds.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param northWest The North-West bounds coordinate.
     * @param southEast The South-East bounds coordinate.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestShips(LatLng northWest, LatLng southEast, final RequestShipsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestShips : Callback can't be null.");

            return null;
        }

        if (northWest == null) {
            Log.e("VelocityWeatherAPI", "requestShips : North-West coordinate can't be null");
            listener.onResponse(null, new Throwable("requestShips : North-West coordinate can't be null"));

            return null;
        }

        if (southEast == null) {
            Log.e("VelocityWeatherAPI", "requestShips : South-East coordinate can't be null");
            listener.onResponse(null, new Throwable("requestShips : South-East coordinate can't be null"));

            return null;
        }

        double east = southEast.longitude;
        double west = northWest.longitude;

        // When the bounds cross the antimeridian, clamp the side that is closer to it
        if (northWest.longitude > southEast.longitude) {
            // Same wrap handling: only the side of 180° whose edge lies farther from the line is
            // requested.
            if (Math.abs(-180.0f - southEast.longitude) > Math.abs(northWest.longitude - 180.0f)) {
                west = -179.999;
            } else {
                east = 179.999;
            }
        }

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(northWest.latitude));
        params.put("s_lat", Double.toString(southEast.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/ship/region", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<Ship>>() {
                            @Override
                            protected List<Ship> doInBackground(Void... params) {
                                return parseShips(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<Ship> shipReports) {
                                listener.onResponse(shipReports, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve Ship Reports for a location and a radius.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param radius     The radius.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestShips(LatLng coordinate, float radius, final RequestShipsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestShips : Callback can't be null.");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestShips : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestShips : Coordinate can't be null"));

            return null;
        }

        // Only negative radii are rejected here. Zero is accepted, unlike the aircraft and TAF
        // radius requests.
        if (radius < 0) {
            Log.e("VelocityWeatherAPI", "requestShips : Radius can't be < 0");
            listener.onResponse(null, new Throwable("requestShips : Radius can't be < 0"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));
        // The float radius is widened and sent in Double.toString form.
        params.put("radius", Double.toString(radius));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/ship/radius", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<Ship>>() {
                            @Override
                            protected List<Ship> doInBackground(Void... params) {
                                return parseShips(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<Ship> shipReports) {
                                listener.onResponse(shipReports, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Request Ship Report for the closest Ship.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestShip(LatLng coordinate, final RequestShipCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestShip : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestShip : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestShip : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/ship/nearest", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        // The nearest ship is one object. Without station coordinates it parses to
                        // null, delivered with no error.
                        listener.onResponse(parseShip(productInstance.getJSONObject()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses the batch product instances to a list of ships.
     *
     * @param batchProductInstances The instances to parse.
     * @return The list of ships.
     */
    private static List<Ship> parseShips(List<ProductInstance> batchProductInstances) {
        List<Ship> ships = new ArrayList<>();

        for (ProductInstance instance : batchProductInstances) {
            if (instance != null) {
                Ship ship = parseShip(instance.getJSONObject());

                if (ship != null) {
                    ships.add(ship);
                }
            }
        }

        return ships;
    }

    /**
     * Parses a JSON ship report to a {@link Ship}.
     *
     * @param jsonObject The ship report to parse.
     * @return The resulting {@link Ship} or null.
     */
    private static Ship parseShip(JSONObject jsonObject) {
        JSONObject station = jsonObject.optJSONObject("station");

        if (station != null) {
            JSONArray coordinates = station.optJSONArray("coordinates");

            if (coordinates != null) {
                // A ship needs only station coordinates; there is no id check.
                Ship ship = new Ship(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
                ship.setIssueTime(jsonObject.optString("issuetime"));

                JSONObject temperature = jsonObject.optJSONObject("temperature");
                if (temperature != null) {
                    ship.setTemperature(DataValue.getDataValue(temperature.optDouble("value"), temperature.optString("units", null)));
                    ship.setDewPoint(DataValue.getDataValue(temperature.optDouble("dew_point"), temperature.optString("units", null)));
                }

                JSONObject pressure = jsonObject.optJSONObject("pressure");
                if (pressure != null) {
                    ship.setPressure(DataValue.getDataValue(pressure.optDouble("value"), pressure.optString("units", null)));
                    // Tendency is a plain double and is NaN when missing.
                    ship.setPressureTendency(pressure.optDouble("tendency"));
                }

                JSONObject wind = jsonObject.optJSONObject("wind");
                if (wind != null) {
                    ship.setWindSpeed(DataValue.getDataValue(wind.optDouble("speed"), wind.optString("speed_units", null)));
                    ship.setWindDirection(DataValue.getDataValue(wind.optDouble("dir"), wind.optString("dir_units", null)));
                }

                JSONObject wave = jsonObject.optJSONObject("wave");
                if (wave != null) {
                    ship.setWaweHeight(DataValue.getDataValue(wave.optDouble("height"), wave.optString("units", null)));

                    JSONObject domPeriod = wave.optJSONObject("dom_period");
                    if (domPeriod != null) {
                        ship.setWaweDomPeriod(DataValue.getDataValue(domPeriod.optDouble("value"), domPeriod.optString("units", null)));
                    }
                }

                JSONObject waterTemperature = jsonObject.optJSONObject("water_temperature");
                if (waterTemperature != null) {
                    ship.setWaterTemperature(DataValue.getDataValue(waterTemperature.optDouble("value"), waterTemperature.optString("units", null)));
                }

                JSONObject visibility = jsonObject.optJSONObject("visibility");
                if (visibility != null) {
                    ship.setVisibility(DataValue.getDataValue(visibility.optDouble("value"), visibility.optString("units", null)));
                }

                return ship;
            }
        }

        return null;
    }

    //endregion

    //endregion

    //region Weather Stations

    //region CW Reports

    /**
     * Requests a list of CW Observations reporting stations near a location.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestCWOP(final LatLng coordinate, final RequestCWOPCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestCWOP : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestCWOP : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestCWOP : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        // Five decimals with a dot separator.
        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/cwop/nearest.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        listener.onResponse(parseCondition(productInstance.getJSONObject()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Request a list of CW Observations reporting station within an radius that is specified.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param radius     The radius.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestCWOP(final LatLng coordinate, float radius, final RequestCWOPCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestCWOP : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestCWOP : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestCWOP : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        // The absolute value is sent, so a negative radius is turned positive rather than
        // rejected, and 0 is not rejected.
        params.put("radius", String.format(Locale.US, "%.5f", Math.abs(radius)));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/cwop/radius.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        listener.onResponse(parseConditions(productInstance.getJSONArray()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve a CW Observations reporting station using its ID.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param stationId The CWOP reporting station ID.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestCWOP(final String stationId, final RequestCWOPCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestCWOP : Callback can't be null");

            return null;
        }

        if (stationId == null || stationId.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestCWOP : station == null || station.isEmpty()");
            listener.onResponse(null, new Throwable("requestCWOP : station == null || station.isEmpty()"));

            return null;
        }

        // No query parameters are sent, and the station id goes into the path without encoding.
        RequestTextProduct reportsTask = new RequestTextProduct(String.format("reports/cwop/station/%s.json", stationId), null);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        listener.onResponse(parseCondition(productInstance.getJSONObject()), null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses an array of JSON observations to a list of {@link Condition}.
     *
     * @param jsonArray The array of observations to parse.
     * @return The list of conditions.
     */
    private static List<Condition> parseConditions(JSONArray jsonArray) {
        List<Condition> conditions = new ArrayList<>();

        // A missing array gives an empty list rather than an error.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                if (jsonObject != null) {
                    conditions.add(parseCondition(jsonObject));
                }
            }
        }

        return conditions;
    }

    /**
     * Parses a JSON observation to a {@link Condition}.
     *
     * @param jsonObject The observation to parse.
     * @return The resulting {@link Condition}.
     */
    private static Condition parseCondition(JSONObject jsonObject) {
        // Every part is optional. The station is only attached when it has coordinates.
        Condition condition = new Condition();

        JSONObject cloudCover = jsonObject.optJSONObject("cloud_cover");
        if (cloudCover != null) {
            condition.setCloudCoverText(cloudCover.optString("text", null));
            condition.setCloudCover(DataValue.getDataValue(cloudCover.optDouble("value"), cloudCover.optString("units", null)));
        }

        condition.setDaylight(jsonObject.optBoolean("daylight"));
        condition.setIssueTime(jsonObject.optString("issuetime", null));
        condition.setRawMetar(jsonObject.optString("raw_metar", null));

        JSONObject pressure = jsonObject.optJSONObject("pressure");
        if (pressure != null) {
            condition.setPressure(DataValue.getDataValue(pressure.optDouble("value"), pressure.optString("units", null)));
        }

        JSONObject relativeHumidity = jsonObject.optJSONObject("relative_humidity");
        if (relativeHumidity != null) {
            condition.setRelativeHumidity(DataValue.getDataValue(relativeHumidity.optDouble("value"), relativeHumidity.optString("units", null)));
        }

        JSONObject temperature = jsonObject.optJSONObject("temperature");
        if (temperature != null) {
            condition.setTemperature(DataValue.getDataValue(temperature.optDouble("value"), temperature.optString("units", null)));
            condition.setDewPoint(DataValue.getDataValue(temperature.optDouble("dew_point"), temperature.optString("units", null)));
            condition.setHeatIndex(DataValue.getDataValue(temperature.optDouble("heat_index"), temperature.optString("units", null)));
        }

        JSONObject visibility = jsonObject.optJSONObject("visibility");
        if (visibility != null) {
            condition.setVisibility(DataValue.getDataValue(visibility.optDouble("value"), visibility.optString("units", null)));
        }

        JSONObject weatherCode = jsonObject.optJSONObject("weather_code");
        if (weatherCode != null) {
            condition.setWeatherCodeValue(weatherCode.optString("value", null));
            condition.setWeatherCodeText(weatherCode.optString("text", null));
        }

        JSONObject wind = jsonObject.optJSONObject("wind");
        if (wind != null) {
            condition.setWindSpeed(DataValue.getDataValue(wind.optDouble("speed"), wind.optString("speed_units", null)));
            condition.setWindDirection(DataValue.getDataValue(wind.optDouble("dir"), wind.optString("dir_units", null)));
            condition.setWindGust(DataValue.getDataValue(wind.optDouble("gust"), wind.optString("speed_units", null)));
        }

        JSONObject stationObject = jsonObject.optJSONObject("station");
        if (stationObject != null) {
            JSONArray coordinates = stationObject.optJSONArray("coordinates");

            if (coordinates != null) {
                Station station = new Station(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
                station.setName(stationObject.optString("name", null));
                station.setStationId(stationObject.optString("id", null));
                // optDouble gives NaN for a missing priority.
                station.setPriority(stationObject.optDouble("priority"));

                JSONObject elevation = stationObject.optJSONObject("elev");
                if (elevation != null) {
                    station.setElevation(DataValue.getDataValue(elevation.optDouble("value"), elevation.optString("units", null)));
                }

                condition.setStation(station);
            }
        }

        return condition;
    }

    //endregion

    //region Local Storm Reports

    /**
     * Returns a Request Task to retrieve Local Storm Reports for whole globe.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestLocalStormReports(final RequestLocalStormReportsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestLocalStormReports : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();

        RequestTextProduct reportsTask = new RequestTextProduct("reports/lsr/all", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<LocalStormReport>>() {
                            @Override
                            protected List<LocalStormReport> doInBackground(Void... params) {
                                return parseLocalStormReports(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<LocalStormReport> localStormReports) {
                                listener.onResponse(localStormReports, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve Local Storm Reports inside the specified bounds.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param northWest The North-West bounds coordinate.
     * @param southEast The South-East bounds coordinate.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestLocalStormReports(LatLng northWest, LatLng southEast, final RequestLocalStormReportsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestLocalStormReports : Callback can't be null.");

            return null;
        }

        if (northWest == null) {
            Log.e("VelocityWeatherAPI", "requestLocalStormReports : North-West coordinate can't be null");
            listener.onResponse(null, new Throwable("requestLocalStormReports : North-West coordinate can't be null"));

            return null;
        }

        if (southEast == null) {
            Log.e("VelocityWeatherAPI", "requestLocalStormReports : South-East coordinate can't be null");
            listener.onResponse(null, new Throwable("requestLocalStormReports : South-East coordinate can't be null"));

            return null;
        }

        double east = southEast.longitude;
        double west = northWest.longitude;

        // When the bounds cross the antimeridian, clamp the side that is closer to it
        if (northWest.longitude > southEast.longitude) {
            // Same wrap handling as the other region requests.
            if (Math.abs(-180.0f - southEast.longitude) > Math.abs(northWest.longitude - 180.0f)) {
                west = -179.999;
            } else {
                east = 179.999;
            }
        }

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(northWest.latitude));
        params.put("s_lat", Double.toString(southEast.latitude));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/lsr/region", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<LocalStormReport>>() {
                            @Override
                            protected List<LocalStormReport> doInBackground(Void... params) {
                                return parseLocalStormReports(batchProductInstances);
                            }

                            @Override
                            protected void onPostExecute(List<LocalStormReport> localStormReports) {
                                listener.onResponse(localStormReports, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses the batch product instances to a list of local storm reports.
     *
     * @param batchProductInstances The instances to parse.
     * @return The list of local storm reports.
     */
    private static List<LocalStormReport> parseLocalStormReports(List<ProductInstance> batchProductInstances) {
        List<LocalStormReport> localStormReports = new ArrayList<>();

        for (ProductInstance instance : batchProductInstances) {
            if (instance != null) {
                LocalStormReport localStormReport = parseLocalStormReport(instance.getJSONObject());

                if (localStormReport != null) {
                    localStormReports.add(localStormReport);
                }
            }
        }

        return localStormReports;
    }

    /**
     * Parses a JSON local storm report to a {@link LocalStormReport}.
     *
     * @param jsonObject The local storm report to parse.
     * @return The resulting {@link LocalStormReport} or null.
     */
    private static LocalStormReport parseLocalStormReport(JSONObject jsonObject) {
        // A report needs location.coordinates and report.type. Anything else returns null and is
        // left out.
        JSONObject location = jsonObject.optJSONObject("location");
        JSONObject reportObject = jsonObject.optJSONObject("report");

        if (location != null && reportObject != null) {
            JSONArray coordinates = location.optJSONArray("coordinates");
            String type = reportObject.optString("type", null);

            if (coordinates != null && type != null) {
                LocalStormReport report = new LocalStormReport(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), type);
                report.setSource(reportObject.optString("source", null));
                report.setMagnitude(reportObject.optString("magnitude", null));
                report.setNWSOffice(reportObject.optString("nws_office", null));
                report.setText(reportObject.optString("text", null));
                report.setCounty(location.optString("county", null));
                report.setCity(location.optString("city", null));
                report.setState(location.optString("state", null));
                return report;
            }
        }

        return null;
    }

    //endregion

    //region METAR Reports

    /**
     * Returns a Request Task to find nearest METAR Weather report from the specified coordinate.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestMETAR(final LatLng coordinate, final RequestMetarCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestMETAR : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestMETAR : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestMETAR : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        // These fixed limits are sent with every nearest request, and the caller cannot change
        // them.
        params.put("within_radius", "500");
        params.put("max_age", "360");

        RequestTextProduct reportsTask = new RequestTextProduct("reports/metar/nearest.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        Condition metar = parseCondition(productInstance.getJSONObject());
                        listener.onResponse(metar, null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to find METAR Weather reports in the specified radius.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param radius     The radius.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestMETAR(final LatLng coordinate, float radius, final RequestMetarCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestMETAR : Callback can't be null");

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestMETAR : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestMETAR : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        // The absolute value is sent, so a negative radius is not rejected.
        params.put("radius", String.format(Locale.US, "%.5f", Math.abs(radius)));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/metar/radius.json", params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        List<Condition> weatherStations = parseConditions(productInstance.getJSONArray());
                        listener.onResponse(weatherStations, null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve a METAR Weather report for a location using its ID.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param stationId The station ID.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestMETAR(final String stationId, final RequestMetarCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestMETAR : Callback can't be null");

            return null;
        }

        if (stationId == null || stationId.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestMETAR : station == null || station.isEmpty()");
            listener.onResponse(null, new Throwable("requestMETAR : station == null || station.isEmpty()"));

            return null;
        }

        RequestTextProduct reportsTask = new RequestTextProduct(String.format("reports/metar/station/%s.json", stationId), null);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        Condition metar = parseCondition(productInstance.getJSONObject());
                        listener.onResponse(metar, null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    //endregion

    //region Point Query Reports

    /**
     * Returns a Request Task to query specified product at a point within the specified instance.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param productCode   The product code to query point on
     * @param configuration The configuration for the product code
     * @param instance      The instance to query point from.
     * @param coordinate    The coordinate.
     * @param listener      The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestPointQuery(final String productCode, final String configuration, final ProductInstance instance, final LatLng coordinate,
                                                final RequestPointQueryCallback listener) {
        // A null instance is reported as an empty time. validTime is not sent by this overload.
        return requestPointQuery(productCode, configuration, instance != null ? instance.getTime() : null, null, coordinate, listener);
    }

    /**
     * Returns a Request Task to query specified product at a point.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param productCode   The product code to query point on
     * @param configuration The configuration for the product code
     * @param time          The time of the instance to query the point from
     * @param validTime     The time for which to return the point for (optional)
     * @param coordinate    The coordinate.
     * @param listener      The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestPointQuery(final String productCode, final String configuration, final String time, final String validTime, final LatLng coordinate,
                                                final RequestPointQueryCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestPointQuery : Callback can't be null");

            return null;
        }

        if (TextUtils.isEmpty(productCode)) {
            Log.e("VelocityWeatherAPI", "requestPointQuery : TextUtils.isEmpty(productCode)");
            listener.onResponse(null, new Throwable("requestPointQuery : TextUtils.isEmpty(productCode)"));

            return null;
        }

        if (TextUtils.isEmpty(configuration)) {
            Log.e("VelocityWeatherAPI", "requestPointQuery : TextUtils.isEmpty(productConfig)");
            listener.onResponse(null, new Throwable("requestPointQuery : TextUtils.isEmpty(productConfig)"));

            return null;
        }

        if (TextUtils.isEmpty(time)) {
            Log.e("VelocityWeatherAPI", "requestPointQuery : TextUtils.isEmpty(time)");
            listener.onResponse(null, new Throwable("requestPointQuery : TextUtils.isEmpty(time)"));

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestPointQuery : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestPointQuery : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.add("lat", Double.toString(coordinate.latitude));
        params.add("lon", Double.toString(coordinate.longitude));

        // valid_time is only sent when one is given.
        if (!TextUtils.isEmpty(validTime)) {
            params.add("valid_time", validTime);
        }

        // The product code, configuration and time form the path as given, without encoding.
        RequestTextProduct reportsTask = new RequestTextProduct(String.format("point/%s/%s/%s.json", productCode, configuration, time), params);

        reportsTask.requestProduct(new RequestTextProduct.ProductResultListener() {
            @Override
            public void onLoaded(ProductInstance productInstance, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        PointQuery pointQuery = null;
                        JSONObject jsonObject = productInstance.getJSONObject();

                        // A response without an object reaches the listener as a null point query
                        // with a null error.
                        if (jsonObject != null) {
                            pointQuery = parsePointQuery(jsonObject, productCode);
                        }

                        listener.onResponse(pointQuery, null);
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses a JSON point value to a numeric, text or vector {@link PointQuery}, depending on its fields.
     *
     * @param jsonObject  The point value to parse.
     * @param productCode The product code the point was queried on.
     * @return The resulting {@link PointQuery} or null.
     */
    private static PointQuery parsePointQuery(JSONObject jsonObject, String productCode) {
        PointQuery pointQuery;

        // The order of these checks matters. The prefixed numeric case must come before the plain
        // one, which would also match it. An object with "value" and "units" is numeric even if it
        // also has "text". An object matching none of the shapes gives null.
        if (jsonObject.has("value") && jsonObject.has("units") && jsonObject.has("prefix")) {
            DataValue dataValue = DataValue.getDataValue(jsonObject.optDouble("value"), jsonObject.optString("units"));
            pointQuery = new NumericPointQuery(productCode, dataValue, jsonObject.optString("prefix"));
        } else if (jsonObject.has("value") && jsonObject.has("units")) {
            DataValue dataValue = DataValue.getDataValue(jsonObject.optDouble("value"), jsonObject.optString("units"));
            pointQuery = new NumericPointQuery(productCode, dataValue);
        } else if (jsonObject.has("text")) {
            // Text is only used when there is no value and units pair.
            pointQuery = new TextPointQuery(productCode, jsonObject.optString("text"));
        } else if (jsonObject.has("from_cardinal_direction") && jsonObject.has("from_direction") && jsonObject.has("magnitude")
                && jsonObject.has("magnitude_units")) {
            // Full vectors with direction and magnitude are tried before the partial forms. When
            // both "from" and "to" fields are present, "from" is used.
            String cardinalDirection = jsonObject.optString("from_cardinal_direction");
            int direction = jsonObject.optInt("from_direction");
            DataValue magnitude = DataValue.getDataValue(jsonObject.optDouble("magnitude"), jsonObject.optString("magnitude_units"));
            pointQuery = new VectorPointQuery(productCode, cardinalDirection, direction, magnitude);
        } else if (jsonObject.has("to_cardinal_direction") && jsonObject.has("to_direction") && jsonObject.has("magnitude")
                && jsonObject.has("magnitude_units")) {
            // Reached only when the "from" set of four fields is incomplete.
            String cardinalDirection = jsonObject.optString("to_cardinal_direction");
            int direction = jsonObject.optInt("to_direction");
            DataValue magnitude = DataValue.getDataValue(jsonObject.optDouble("magnitude"), jsonObject.optString("magnitude_units"));
            pointQuery = new VectorPointQuery(productCode, cardinalDirection, direction, magnitude);
        } else if (jsonObject.has("magnitude") && jsonObject.has("magnitude_units")) {
            // A magnitude without a full direction gives a vector without direction.
            DataValue magnitude = DataValue.getDataValue(jsonObject.optDouble("magnitude"), jsonObject.optString("magnitude_units"));
            pointQuery = new VectorPointQuery(productCode, magnitude);
        } else if (jsonObject.has("to_cardinal_direction") && jsonObject.has("to_direction")) {
            // For vectors without a magnitude, "to" is checked before "from", the reverse of the
            // order used for full vectors.
            String cardinalDirection = jsonObject.optString("to_cardinal_direction");
            int direction = jsonObject.optInt("to_direction");
            pointQuery = new VectorPointQuery(productCode, cardinalDirection, direction);
        } else if (jsonObject.has("from_cardinal_direction") && jsonObject.has("from_direction")) {
            String cardinalDirection = jsonObject.optString("from_cardinal_direction");
            int direction = jsonObject.optInt("from_direction");
            pointQuery = new VectorPointQuery(productCode, cardinalDirection, direction);
        } else {
            pointQuery = null;
        }

        return pointQuery;
    }

    //endregion

    //region Storm Vectors

    //region BaronStormVectors Reports

    /**
     * Returns a Request Task to retrieve all available storm vectors of the own network.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestBaronStormVectors(final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();
        // Every storm vector request asks for the extended data.
        params.put("extended", "1");

        RequestTextProduct reportsTask = new RequestTextProduct("reports/stormvector/baron/all.json", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve storm vectors of the own network for a geographic location and radius.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param radius     The radius.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestBaronStormVectors(final LatLng coordinate, final int radius, final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : Callback can't be null");

            return null;
        }

        // The radius is checked before the coordinate, so when both are wrong the radius error is
        // reported.
        if (radius <= 0) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : radius can't be < 1");
            listener.onResponse(null, new Throwable("requestBaronStormVectors : radius can't be < 1"));

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestBaronStormVectors : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));
        params.put("radius", Integer.toString(radius));
        params.put("extended", "1");

        RequestTextProduct reportsTask = new RequestTextProduct("reports/stormvector/baron/radius", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve storm vectors of the own network inside a bounding box specified by the most north-west and south-east latitude and longitude.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param northWest The North-West bounds coordinate.
     * @param southEast The South-East bounds coordinate.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestBaronStormVectors(LatLng northWest, LatLng southEast, final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : Callback can't be null");

            return null;
        }

        if (northWest == null) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : North-West coordinate can't be null");
            listener.onResponse(null, new Throwable("requestBaronStormVectors : North-West coordinate can't be null"));

            return null;
        }

        if (southEast == null) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : South-East coordinate can't be null");
            listener.onResponse(null, new Throwable("requestBaronStormVectors : South-East coordinate can't be null"));

            return null;
        }

        double east = southEast.longitude;
        double west = northWest.longitude;

        // When the bounds cross the antimeridian, clamp the side that is closer to it
        if (northWest.longitude > southEast.longitude) {
            // Same wrap handling. With NW 170 and SE -100 only -179.999 to -100 is requested.
            if (Math.abs(-180.0f - southEast.longitude) > Math.abs(northWest.longitude - 180.0f)) {
                west = -179.999;
            } else {
                east = 179.999;
            }
        }

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(northWest.latitude));
        params.put("s_lat", Double.toString(southEast.latitude));
        params.put("extended", "1");

        RequestTextProduct reportsTask = new RequestTextProduct("reports/stormvector/baron/region", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve storm vectors of the own network for a specific station.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param stationName The station to retrieve storm vectors from.
     * @param listener    The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestBaronStormVectors(final String stationName, final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : Callback can't be null");

            return null;
        }

        if (stationName == null || stationName.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : stationName == null || stationName.isEmpty()");
            listener.onResponse(null, new Throwable("requestBaronStormVectors : stationName == null || stationName.isEmpty()"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("extended", "1");

        // The station name goes into the path without encoding, and the result is still a list.
        RequestTextProduct reportsTask = new RequestTextProduct(String.format("reports/stormvector/baron/station/%s.json", stationName), params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    //endregion

    //region NWSStormVectors Reports

    /**
     * Returns a Request Task to retrieve all available storm vectors from NWS for the whole globe.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestNWSStormVectors(final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("extended", "1");

        RequestTextProduct reportsTask = new RequestTextProduct("reports/stormvector/nws/all.json", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve storm vectors from NWS for a geographic location and radius.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param radius     The radius.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestNWSStormVectors(final LatLng coordinate, final int radius, final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : Callback can't be null");

            return null;
        }

        if (radius <= 0) {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : radius can't be < 1");
            listener.onResponse(null, new Throwable("requestNWSStormVectors : radius can't be < 1"));

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestNWSStormVectors : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));
        params.put("radius", Integer.toString(radius));
        params.put("extended", "1");

        RequestTextProduct reportsTask = new RequestTextProduct("reports/stormvector/nws/radius", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve storm vectors from NWS inside a bounding box specified by the most north-west and south-east latitude and longitude.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param northWest The North-West bounds coordinate.
     * @param southEast The South-East bounds coordinate.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestNWSStormVectors(LatLng northWest, LatLng southEast, final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : Callback can't be null");

            return null;
        }

        if (northWest == null) {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : North-West coordinate can't be null");
            listener.onResponse(null, new Throwable("requestNWSStormVectors : North-West coordinate can't be null"));

            return null;
        }


        if (southEast == null) {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : South-East coordinate can't be null");
            listener.onResponse(null, new Throwable("requestNWSStormVectors : South-East coordinate can't be null"));

            return null;
        }

        double east = southEast.longitude;
        double west = northWest.longitude;

        // When the bounds cross the antimeridian, clamp the side that is closer to it
        if (northWest.longitude > southEast.longitude) {
            // Same wrap handling as the other region requests.
            if (Math.abs(-180.0f - southEast.longitude) > Math.abs(northWest.longitude - 180.0f)) {
                west = -179.999;
            } else {
                east = 179.999;
            }
        }

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(northWest.latitude));
        params.put("s_lat", Double.toString(southEast.latitude));
        params.put("extended", "1");

        RequestTextProduct reportsTask = new RequestTextProduct("reports/stormvector/nws/region", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve storm vectors from NWS for a specific station.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param stationName The station to retrieve storm vectors from.
     * @param listener    The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestNWSStormVectors(final String stationName, final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : Callback can't be null");

            return null;
        }

        if (stationName == null || stationName.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : stationName == null || stationName.isEmpty()");
            listener.onResponse(null, new Throwable("requestNWSStormVectors : stationName == null || stationName.isEmpty()"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("extended", "1");

        // The station name goes into the path without encoding.
        RequestTextProduct reportsTask = new RequestTextProduct(String.format("reports/stormvector/nws/station/%s.json", stationName), params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    //endregion

    //region StormVectors Reports

    /**
     * Returns a Request Task to retrieve all available storm vectors globally.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestStormVectors(final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestStormVectors : Callback can't be null");

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("extended", "1");

        RequestTextProduct reportsTask = new RequestTextProduct("reports/stormvector/all", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve storm vectors for a geographic location and radius.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param coordinate The coordinate.
     * @param radius     The radius.
     * @param listener   The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestStormVectors(final LatLng coordinate, final int radius, final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestStormVectors : Callback can't be null");

            return null;
        }

        // Zero and negative radii are rejected, and the radius is checked before the coordinate.
        if (radius <= 0) {
            Log.e("VelocityWeatherAPI", "requestStormVectors : radius can't be < 1");
            listener.onResponse(null, new Throwable("requestStormVectors : radius can't be < 1"));

            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestStormVectors : Coordinate can't be null");
            listener.onResponse(null, new Throwable("requestStormVectors : Coordinate can't be null"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));
        params.put("radius", Integer.toString(radius));
        params.put("extended", "1");

        RequestTextProduct reportsTask = new RequestTextProduct("reports/stormvector/radius", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve storm vectors inside a bounding box specified by the most north-west and south-east latitude and longitude.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param northWest The North-West bounds coordinate.
     * @param southEast The South-East bounds coordinate.
     * @param listener  The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestStormVectors(LatLng northWest, LatLng southEast, final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestStormVectors : Callback can't be null");

            return null;
        }

        if (northWest == null) {
            Log.e("VelocityWeatherAPI", "requestStormVectors : North-West coordinate can't be null");
            listener.onResponse(null, new Throwable("requestStormVectors : North-West coordinate can't be null"));

            return null;
        }

        if (southEast == null) {
            Log.e("VelocityWeatherAPI", "requestStormVectors : South-East coordinate can't be null");
            listener.onResponse(null, new Throwable("requestStormVectors : South-East coordinate can't be null"));

            return null;
        }

        double east = southEast.longitude;
        double west = northWest.longitude;

        // When the bounds cross the antimeridian, clamp the side that is closer to it
        if (northWest.longitude > southEast.longitude) {
            // Same wrap handling: the narrower side of a wrapping box is dropped.
            if (Math.abs(-180.0f - southEast.longitude) > Math.abs(northWest.longitude - 180.0f)) {
                west = -179.999;
            } else {
                east = 179.999;
            }
        }

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(west));
        params.put("e_lon", Double.toString(east));
        params.put("n_lat", Double.toString(northWest.latitude));
        params.put("s_lat", Double.toString(southEast.latitude));
        params.put("extended", "1");

        RequestTextProduct reportsTask = new RequestTextProduct("reports/stormvector/region", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Returns a Request Task to retrieve storm vectors for a specific station.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param stationName The station to retrieve storm vectors from.
     * @param listener    The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestStormVectors(final String stationName, final RequestStormVectorsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestStormVectors : Callback can't be null");

            return null;
        }

        if (stationName == null || stationName.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestStormVectors : stationName == null || stationName.isEmpty()");
            listener.onResponse(null, new Throwable("requestStormVectors : stationName == null || stationName.isEmpty()"));

            return null;
        }

        RequestParams params = new RequestParams();
        params.put("extended", "1");

        // The station name goes into the path without encoding.
        RequestTextProduct reportsTask = new RequestTextProduct(String.format("reports/stormvector/station/%s.json", stationName), params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<StormVector>>() {
                            @Override
                            protected List<StormVector> doInBackground(Void... params) {
                                List<StormVector> stormVectors = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        stormVectors.addAll(parseStormVectors(instance.getJSONArray()));
                                    }
                                }

                                return stormVectors;
                            }

                            @Override
                            protected void onPostExecute(List<StormVector> stormVectors) {
                                listener.onResponse(stormVectors, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses an array of JSON storms vectors to a list of {@link StormVector}.
     *
     * @param jsonArray The array of JSON storm vectors to parse.
     * @return The list of {@link StormVector}.
     */
    static List<StormVector> parseStormVectors(JSONArray jsonArray) {
        List<StormVector> vectors = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // The coordinates, movement.heading and movement.speed are required. If any is
                // missing, the JSONException drops this vector, while every later field is
                // optional.
                JSONArray coordinates = jsonObject.getJSONArray("coordinates");
                LatLng coordinate = new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
                JSONObject movement = jsonObject.getJSONObject("movement");
                // Heading and speed are narrowed to float before the DataValue is made.
                DataValue heading = DataValue.getDataValue((float) movement.getJSONObject("heading").getDouble("value"), movement.getJSONObject("heading").getString("units"));
                DataValue speed = DataValue.getDataValue((float) movement.getJSONObject("speed").getDouble("value"), movement.getJSONObject("speed").getString("units"));
                StormVector stormVector = new StormVector(coordinate, speed, heading);

                stormVector.setIdentifier(jsonObject.optString("id", null));

                JSONObject subJsonObject = jsonObject.optJSONObject("height");
                if (subJsonObject != null) {
                    stormVector.setHeight(DataValue.getDataValue(subJsonObject.optDouble("value"), subJsonObject.optString("units", null)));
                }

                subJsonObject = jsonObject.optJSONObject("top");
                if (subJsonObject != null) {
                    stormVector.setTop(DataValue.getDataValue(subJsonObject.optDouble("value"), subJsonObject.optString("units", null)));
                }

                subJsonObject = jsonObject.optJSONObject("vil");
                if (subJsonObject != null) {
                    stormVector.setVil(DataValue.getDataValue(subJsonObject.optDouble("value"), subJsonObject.optString("units", null)));
                }

                subJsonObject = jsonObject.optJSONObject("max_reflectivity");
                if (subJsonObject != null) {
                    stormVector.setMaxReflectivity(DataValue.getDataValue(subJsonObject.optDouble("value"), subJsonObject.optString("units", null)));
                }

                subJsonObject = jsonObject.optJSONObject("hail");
                if (subJsonObject != null) {
                    JSONObject hailJSONObject = subJsonObject.optJSONObject("chance");
                    if (hailJSONObject != null) {
                        stormVector.setHail(DataValue.getDataValue(hailJSONObject.optDouble("value"), hailJSONObject.optString("units", null)));
                    }

                    hailJSONObject = subJsonObject.optJSONObject("chance_of_severe");
                    if (hailJSONObject != null) {
                        stormVector.setSevereHail(DataValue.getDataValue(hailJSONObject.optDouble("value"), hailJSONObject.optString("units", null)));
                    }

                    hailJSONObject = subJsonObject.optJSONObject("size");
                    if (hailJSONObject != null) {
                        stormVector.setHailSize(DataValue.getDataValue(hailJSONObject.optDouble("value"), hailJSONObject.optString("units", null)));
                    }
                }

                subJsonObject = jsonObject.optJSONObject("shear");
                if (subJsonObject != null) {
                    stormVector.setShearRate(DataValue.getDataValue(subJsonObject.optDouble("value"), subJsonObject.optString("units", null)));
                }

                // optDouble gives NaN when "bti" is missing.
                stormVector.setBti(jsonObject.optDouble("bti"));

                String type = jsonObject.optString("type", null);

                // An explicit type string wins over the flags, and an unknown string gives STORM.
                if (type != null) {
                    switch (type) {
                        case "Hail":
                            stormVector.setType(StormVector.StormVectorType.HAIL);
                            break;
                        case "Tornado - high probability":
                            stormVector.setType(StormVector.StormVectorType.TORNADOHIGH);
                            break;
                        case "Tornado - low probability":
                            stormVector.setType(StormVector.StormVectorType.TORNADOLOW);
                            break;
                        case "Extreme Hail":
                            stormVector.setType(StormVector.StormVectorType.EXTREMEHAIL);
                            break;
                        case "meso":
                            stormVector.setType(StormVector.StormVectorType.MESO);
                            break;
                        case "High Winds":
                            stormVector.setType(StormVector.StormVectorType.HIGHWINDS);
                            break;
                        default:
                            stormVector.setType(StormVector.StormVectorType.STORM);
                            break;
                    }
                } else {
                    // Without a type, the flags decide.
                    subJsonObject = jsonObject.optJSONObject("flags");
                    if (subJsonObject != null) {
                        boolean isHail, isMeso, isSevereHail, isTVS;

                        isHail = subJsonObject.optBoolean("hail");
                        isMeso = subJsonObject.optBoolean("meso");
                        isSevereHail = subJsonObject.optBoolean("severe_hail");
                        isTVS = subJsonObject.optBoolean("tvs");

                        // The flags are ranked TVS, then meso, then severe hail, then hail,
                        // otherwise STORM. With neither a type nor flags, the type stays unset.
                        if (isTVS) {
                            stormVector.setType(StormVector.StormVectorType.TVS);
                        } else if (isMeso) {
                            stormVector.setType(StormVector.StormVectorType.MESO);
                        } else if (isSevereHail) {
                            stormVector.setType(StormVector.StormVectorType.SEVEREHAIL);
                        } else if (isHail) {
                            stormVector.setType(StormVector.StormVectorType.NWSHAIL);
                        } else {
                            stormVector.setType(StormVector.StormVectorType.STORM);
                        }
                    }
                }

                vectors.add(stormVector);

            } catch (JSONException ignored) {
            }
        }

        return vectors;
    }

    //endregion

    //endregion

    //region Tropical

    //region Tropical Cones

    /**
     * Returns a Request Task to retrieve all Tropical Cones.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param maxAgeMS The maximum age of the tropical cones to retrieve.
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null or maxAgeMS < 0
     */
    public RequestTextProduct requestTropicalCones(int maxAgeMS, final RequestTropicalConesCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestTropicalCones : Callback can't be null");

            return null;
        }

        if (maxAgeMS < 0) {
            Log.e("VelocityWeatherAPI", "requestTropicalCones : maxAge can't be < 0");
            listener.onResponse(null, new Throwable("requestTropicalCones : maxAge can't be < 0"));

            return null;
        }

        RequestParams params = new RequestParams();
        // maxAgeMS is sent unchanged as max_age, and zero is accepted.
        params.put("max_age", Integer.toString(maxAgeMS));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/tropical/cone_forecast/us/all.json", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<TropicalCone>>() {
                            @Override
                            protected List<TropicalCone> doInBackground(Void... params) {
                                List<TropicalCone> tropicalCones = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        // Each instance holds an array of cones, and all of them
                                        // are merged into one list.
                                        tropicalCones.addAll(parseTropicalCones(instance.getJSONArray()));
                                    }
                                }

                                return tropicalCones;
                            }

                            @Override
                            protected void onPostExecute(List<TropicalCone> tropicalCones) {
                                listener.onResponse(tropicalCones, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses an array of JSON tropical cones to a list of tropical cones.
     *
     * @param jsonArray The array of tropical cones to parse.
     * @return The list of tropical cones.
     */
    static List<TropicalCone> parseTropicalCones(JSONArray jsonArray) {
        List<TropicalCone> tropicalCones = new ArrayList<>();
        // The quoted 'Z' carries no zone, so GMT is set on the next line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            if (jsonObject != null) {
                // A missing name becomes "", not null. The hurricane request matches cones to
                // histories by this name.
                TropicalCone tropicalCone = new TropicalCone(jsonObject.optString("name"));

                tropicalCone.setSource(jsonObject.optString("source", null));

                tropicalCone.setType(jsonObject.optString("type", null));

                JSONObject jsonObjectSub = jsonObject.optJSONObject("movement");
                if (jsonObjectSub != null) {
                    JSONObject dataValue = jsonObjectSub.optJSONObject("direction");
                    if (dataValue != null) {
                        tropicalCone.setDirection(DataValue.getDataValue(dataValue.optDouble("value"), dataValue.optString("units", null)));
                    }

                    dataValue = jsonObjectSub.optJSONObject("speed");
                    if (dataValue != null) {
                        tropicalCone.setSpeed(DataValue.getDataValue(dataValue.optDouble("value"), dataValue.optString("units", null)));
                    }
                }

                jsonObjectSub = jsonObject.optJSONObject("pressure");
                if (jsonObjectSub != null) {
                    tropicalCone.setPressure(DataValue.getDataValue(jsonObjectSub.optDouble("value"), jsonObjectSub.optString("units", null)));
                }

                JSONArray pointsArray = jsonObject.optJSONArray("points");
                if (pointsArray != null) {
                    for (int k = 0; k < pointsArray.length(); k++) {
                        JSONObject pointObject = pointsArray.optJSONObject(k);

                        if (pointObject != null) {
                            JSONArray coordinates = pointObject.optJSONArray("coordinates");
                            if (coordinates != null) {
                                TropicalPoint tropicalPoint = new TropicalPoint(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
                                // Each point carries its cone's name.
                                tropicalPoint.setName(tropicalCone.getName());

                                try {
                                    tropicalPoint.setTime(format.parse(pointObject.optString("time")));
                                } catch (ParseException ignored) {
                                }

                                JSONObject coneRadiusObject = pointObject.optJSONObject("cone_radius");
                                if (coneRadiusObject != null) {
                                    tropicalPoint.setConeRadius(DataValue.getDataValue(coneRadiusObject.optDouble("value"), coneRadiusObject.optString("units", null)));

                                    // The end point list is set, possibly empty, whenever
                                    // cone_radius exists.
                                    List<LatLng> points = new ArrayList<>();
                                    JSONArray coneEndPointsArray = coneRadiusObject.optJSONArray("endpoints");

                                    if (coneEndPointsArray != null) {
                                        for (int l = 0; l < coneEndPointsArray.length(); l++) {
                                            JSONArray latLngArray = coneEndPointsArray.optJSONArray(l);

                                            if (latLngArray != null) {
                                                points.add(new LatLng(latLngArray.optDouble(1), latLngArray.optDouble(0)));
                                            }
                                        }
                                    }

                                    tropicalPoint.setEndPoints(points);
                                }

                                JSONObject windDataObject = pointObject.optJSONObject("wind");
                                if (windDataObject != null) {
                                    tropicalPoint.setWindMaxSustained(DataValue.getDataValue(windDataObject.optDouble("max_sustained"), windDataObject.optString("units", null)));
                                    tropicalPoint.setWindGust(DataValue.getDataValue(windDataObject.optDouble("gust"), windDataObject.optString("units", null)));

                                    JSONObject classificationObject = windDataObject.optJSONObject("classification");

                                    if (classificationObject != null) {
                                        tropicalPoint.setClassificationText(classificationObject.optString("text", null));
                                        tropicalPoint.setClassificationValue(classificationObject.optString("value", null));
                                    }
                                }

                                tropicalCone.addPoint(tropicalPoint);
                            }
                        }
                    }
                }

                // cone_polygon points are [longitude, latitude].
                JSONArray polyPointsArray = jsonObject.optJSONArray("cone_polygon");
                if (polyPointsArray != null) {
                    for (int m = 0; m < polyPointsArray.length(); m++) {
                        JSONArray latLngArray = polyPointsArray.optJSONArray(m);

                        if (latLngArray != null) {
                            tropicalCone.addPolygonPoint(new LatLng(latLngArray.optDouble(1), latLngArray.optDouble(0)));
                        }
                    }
                }

                tropicalCones.add(tropicalCone);
            }
        }

        return tropicalCones;
    }

    //endregion

    //region Hurricane Hunters

    /**
     * Returns a Request Task to retrieve all Hurricane Hunters.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param maxAgeMS The maximum age of the Hurricane Hunters data to retrieve.
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null or maxAgeMS < 0
     */
    public RequestTextProduct requestHurricaneHunters(int maxAgeMS, final RequestHurricaneHuntersCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestHurricaneHunters : Callback can't be null");

            return null;
        }

        if (maxAgeMS < 0) {
            Log.e("VelocityWeatherAPI", "requestHurricaneHunters : maxAge can't be < 0");
            listener.onResponse(null, new Throwable("requestHurricaneHunters : maxAge can't be < 0"));

            return null;
        }

        RequestParams params = new RequestParams();
        // maxAgeMS is sent unchanged as max_age, and zero is accepted.
        params.put("max_age", Integer.toString(maxAgeMS));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/tropical/hurricane_hunter/us/all.json", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<HurricaneHunter>>() {
                            @Override
                            protected List<HurricaneHunter> doInBackground(Void... params) {
                                List<HurricaneHunter> hurricaneHunters = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        hurricaneHunters.addAll(parseHurricaneHunters(instance.getJSONArray()));
                                    }
                                }

                                return hurricaneHunters;
                            }

                            @Override
                            protected void onPostExecute(List<HurricaneHunter> hurricaneHunters) {
                                listener.onResponse(hurricaneHunters, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses an array of JSON Hurricane Hunters to a list of Hurricane Hunters.
     *
     * @param jsonArray The array of Hurricane Hunters to parse.
     * @return The list of Hurricane Hunters.
     */
    private static List<HurricaneHunter> parseHurricaneHunters(JSONArray jsonArray) {
        List<HurricaneHunter> hurricaneHunters = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            if (jsonObject != null) {
                // An entry without aircraft_id is skipped.
                String id = jsonObject.optString("aircraft_id", null);

                if (id != null) {
                    HurricaneHunter hurricaneHunter = new HurricaneHunter(id);

                    hurricaneHunter.setBasin(jsonObject.optString("basin", null));
                    hurricaneHunter.setMissionName(jsonObject.optString("mission_name", null));
                    hurricaneHunter.setMissionNumber(jsonObject.optString("mission_number", null));
                    hurricaneHunter.setSource(jsonObject.optString("source", null));

                    JSONArray pointsArray = jsonObject.optJSONArray("points");

                    if (pointsArray != null) {
                        for (int k = 0; k < pointsArray.length(); k++) {
                            JSONObject pointObject = pointsArray.optJSONObject(k);

                            if (pointObject != null) {
                                JSONArray coordinates = pointObject.optJSONArray("coordinates");

                                if (coordinates != null) {
                                    HurricaneHunterPoint hurricaneHunterPoint = new HurricaneHunterPoint(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));

                                    try {
                                        hurricaneHunterPoint.setTime(format.parse(pointObject.optString("time")));
                                    } catch (ParseException ignored) {
                                    }

                                    JSONObject objectValue = pointObject.optJSONObject("altitude");
                                    if (objectValue != null) {
                                        hurricaneHunterPoint.setAltitude(DataValue.getDataValue(objectValue.optDouble("value"), objectValue.optString("units", null)));
                                    }

                                    objectValue = pointObject.optJSONObject("wind");
                                    if (objectValue != null) {
                                        JSONObject subObjectValue = objectValue.optJSONObject("speed");
                                        if (subObjectValue != null) {
                                            hurricaneHunterPoint.setWindSpeed(DataValue.getDataValue(subObjectValue.optDouble("value"), subObjectValue.optString("units", null)));
                                        }

                                        subObjectValue = objectValue.optJSONObject("direction");
                                        if (subObjectValue != null) {
                                            hurricaneHunterPoint.setWindDirection(DataValue.getDataValue(subObjectValue.optDouble("value"), subObjectValue.optString("units", null)));
                                        }

                                        hurricaneHunterPoint.setWindReport(objectValue.optString("report", null));
                                    }

                                    objectValue = pointObject.optJSONObject("temperature");
                                    if (objectValue != null) {
                                        hurricaneHunterPoint.setTemperature(DataValue.getDataValue(objectValue.optDouble("value"), objectValue.optString("units", null)));
                                    }

                                    objectValue = pointObject.optJSONObject("turbulence");
                                    if (objectValue != null) {
                                        hurricaneHunterPoint.setTurbulenceFrequency(objectValue.optString("frequency", null));
                                        hurricaneHunterPoint.setTurbulenceLocation(objectValue.optString("location", null));
                                        hurricaneHunterPoint.setTurbulenceType(objectValue.optString("type", null));
                                    }

                                    hurricaneHunter.addPoint(hurricaneHunterPoint);
                                }
                            }
                        }
                    }

                    pointsArray = jsonObject.optJSONArray("vortex_reports");

                    if (pointsArray != null) {
                        for (int k = 0; k < pointsArray.length(); k++) {
                            JSONObject pointObject = pointsArray.optJSONObject(k);

                            if (pointObject != null) {
                                JSONArray coordinates = pointObject.optJSONArray("coordinates");

                                if (coordinates != null) {
                                    HurricaneHunterVortexReport vortexReport = new HurricaneHunterVortexReport(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));

                                    try {
                                        vortexReport.setTime(format.parse(pointObject.optString("time")));
                                    } catch (ParseException ignored) {
                                    }

                                    try {
                                        // The eye temperature block is optional. If "eye" or its
                                        // "temperature" is missing, both values are skipped, but
                                        // the vortex report is still added.
                                        JSONObject vortexData = pointObject.getJSONObject("eye").getJSONObject("temperature");

                                        JSONObject vortexDataObject = vortexData.optJSONObject("max");
                                        if (vortexDataObject != null) {
                                            vortexReport.setTemperatureMax(DataValue.getDataValue(vortexDataObject.optDouble("value"), vortexDataObject.optString("units", null)));
                                        }

                                        vortexDataObject = vortexData.optJSONObject("dewPoint");
                                        if (vortexDataObject != null) {
                                            vortexReport.setDewPoint(DataValue.getDataValue(vortexDataObject.optDouble("value"), vortexDataObject.optString("units", null)));
                                        }
                                    } catch (JSONException ignored) {
                                    }

                                    hurricaneHunter.addVortexReport(vortexReport);
                                }
                            }
                        }
                    }

                    hurricaneHunters.add(hurricaneHunter);
                }
            }
        }

        return hurricaneHunters;
    }

    //endregion

    //region Spaghetti Plots

    /**
     * Returns a Request Task to retrieve all spaghetti plots.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param maxAgeMS The maximum age of the Spaghetti Plots data to retrieve.
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null or maxAgeMS < 0
     */
    public RequestTextProduct requestSpaghettiPlots(int maxAgeMS, final RequestSpaghettiPlotsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestSpaghettiPlots : Callback can't be null");

            return null;
        }

        if (maxAgeMS < 0) {
            Log.e("VelocityWeatherAPI", "requestSpaghettiPlots : maxAge can't be < 0");
            listener.onResponse(null, new Throwable("requestSpaghettiPlots : maxAge can't be < 0"));

            return null;
        }

        RequestParams params = new RequestParams();
        // maxAgeMS is sent unchanged as max_age, and zero is accepted.
        params.put("max_age", Integer.toString(maxAgeMS));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/tropical/spaghetti_plot/us/all.json", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<SpaghettiPlot>>() {
                            @Override
                            protected List<SpaghettiPlot> doInBackground(Void... params) {
                                List<SpaghettiPlot> spaghettiPlots = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        spaghettiPlots.addAll(parseSpaghettiPlots(instance.getJSONArray()));
                                    }
                                }

                                return spaghettiPlots;
                            }

                            @Override
                            protected void onPostExecute(List<SpaghettiPlot> spaghettiPlots) {
                                listener.onResponse(spaghettiPlots, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses an array of JSON Spaghetti Plots to a list of Spaghetti Plots.
     *
     * @param jsonArray The array of Spaghetti Plots to parse.
     * @return The list of Spaghetti Plots.
     */
    private static List<SpaghettiPlot> parseSpaghettiPlots(JSONArray jsonArray) {
        List<SpaghettiPlot> spaghettiPlots = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // There are three nested tries. A bad point is skipped. A model missing its name,
                // color or points is skipped. An entry without "models" is skipped. An entry whose
                // models all fail still adds an empty plot.
                JSONArray models = jsonArray.getJSONObject(i).getJSONArray("models");
                SpaghettiPlot spaghettiPlot = new SpaghettiPlot();

                for (int k = 0; k < models.length(); k++) {
                    try {
                        JSONObject modelObject = models.getJSONObject(k);
                        // The color string becomes an int through Color.parseColor; for example,
                        // "#FF0000" gives 0xFFFF0000.
                        SpaghettiPlotModel spaghettiPlotModel = new SpaghettiPlotModel(modelObject.getString("name"), Color.parseColor(modelObject.getString("color")));
                        JSONArray pointsArray = modelObject.getJSONArray("points");

                        for (int l = 0; l < pointsArray.length(); l++) {
                            try {
                                JSONObject pointObject = pointsArray.getJSONObject(l);
                                JSONArray coordinates = pointObject.getJSONArray("coordinates");
                                LatLng latLng = new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
                                // Unlike the other parsers, a point whose time does not parse is
                                // dropped rather than kept without a date.
                                Date date = format.parse(pointObject.getString("time"));

                                spaghettiPlotModel.addPoint(new SpaghettiPlotPoint(latLng, date));
                            } catch (JSONException | ParseException ignored) {
                            }
                        }

                        spaghettiPlot.addModel(spaghettiPlotModel);
                    } catch (JSONException ignored) {
                    }
                }

                spaghettiPlots.add(spaghettiPlot);
            } catch (JSONException ignored) {
            }
        }

        return spaghettiPlots;
    }

    //endregion

    //region Tropical Hurricanes

    /**
     * Returns a Request Task to retrieve all tropical hurricanes.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param maxAgeMS The maximum age of the hurricanes to retrieve.
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null or maxAgeMS < 0
     */
    public AsyncTask requestTropicalHurricanes(final int maxAgeMS, final RequestTropicalHurricanesCallback listener) {
        // This request returns the AsyncTask itself rather than a RequestTextProduct, because it
        // runs two requests in one task.
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestTropicalHurricanes : Callback can't be null");

            return null;
        }

        if (maxAgeMS < 0) {
            Log.e("VelocityWeatherAPI", "requestTropicalHurricanes : maxAge can't be < 0");
            listener.onResponse(null, new Throwable("requestTropicalHurricanes : maxAge can't be < 0"));

            return null;
        }

        return new AsyncTask<Void, Void, RequestState>() {
            // The lists are fields of the task so that doInBackground can fill them and
            // onPostExecute can read them.
            List<TropicalHistory> tropicalHistories = new ArrayList<>();
            List<TropicalCone> tropicalCones = new ArrayList<>();

            @Override
            protected RequestState doInBackground(Void... params) {
                RequestState state = new RequestState();

                // Histories are fetched first. If that request fails, the cone request is never
                // made and its error is returned.
                for (JSONArray valueArray : requestArrays("reports/tropical/tropical_history/us/all.json", state)) {
                    tropicalHistories.addAll(parseTropicalHistories(valueArray));
                }

                if (state.getError() != null) {
                    return state;
                }

                // A fresh state keeps the first request's values, endpoint and error out of the
                // second.
                state = new RequestState();

                for (JSONArray valueArray : requestArrays("reports/tropical/cone_forecast/us/all.json", state)) {
                    tropicalCones.addAll(parseTropicalCones(valueArray));
                }

                // A cone error is returned as the task's state too. The histories already fetched
                // are then discarded, not delivered on their own.
                return state;
            }

            /**
             * Performs a synchronous request with the max age and collects the JSON arrays of the response.
             */
            private List<JSONArray> requestArrays(String endpoint, RequestState state) {
                // Both requests carry the same max_age.
                RequestParams requestParams = new RequestParams();
                requestParams.put("max_age", Integer.toString(maxAgeMS));
                RequestTextProduct product = new RequestTextProduct(endpoint, requestParams);
                state.setProductEndpoint(endpoint);
                state.setRequestParams(requestParams);
                Session session = Engine.getInstance().activeSession();
                String url = session.buildUrl(endpoint, requestParams);

                // The request runs synchronously inside doInBackground, and its values are left in
                // state.
                Response response = session.performRequest(url, product, state);
                List<JSONArray> values = new ArrayList<>();

                // Every JSONArray among the response values is collected and other value types are
                // ignored. On error the list stays empty.
                if (state.getError() == null) {
                    for (String key : state.getValues().keySet()) {
                        Object value = state.getValues().get(key);

                        if (value instanceof JSONArray) {
                            values.add((JSONArray) value);
                        }
                    }
                }

                // The response is closed once its values are read, on error as well.
                if (response != null) {
                    response.close();
                }

                return values;
            }

            @Override
            protected void onPostExecute(RequestState requestState) {
                // An error from either request reaches the listener with a null list.
                if (requestState.getError() != null) {
                    listener.onResponse(null, requestState.getError());
                    return;
                }

                List<TropicalHurricane> hurricanes = new ArrayList<>();

                for (TropicalHistory history : tropicalHistories) {
                    // One hurricane is made per history, in history order. Cones with no matching
                    // history are dropped.
                    TropicalHurricane hurricane = new TropicalHurricane();
                    hurricane.setName(history.getName());
                    hurricane.setHistory(history);

                    // attach the cones that belong to the same storm
                    List<TropicalCone> cones = new ArrayList<>();

                    // Cones are matched by exact name. A cone with a null name never matches, and
                    // two histories with the same name both get the same cones.
                    for (TropicalCone cone : tropicalCones) {
                        if (cone.getName() != null && cone.getName().equals(history.getName())) {
                            cones.add(cone);
                        }
                    }

                    hurricane.addTropicalCones(cones);
                    hurricanes.add(hurricane);
                }

                listener.onResponse(hurricanes, null);
            }
        }.execute();
    }

    //endregion

    //region Tropical Histories

    /**
     * Returns a Request Task to retrieve all Tropical Histories.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param maxAgeMS The maximum age of the tropical histories to retrieve.
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null || maxAgeMS < 0
     */
    public RequestTextProduct requestTropicalHistories(int maxAgeMS, final RequestTropicalHistoriesCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestTropicalHistories : Callback can't be null");

            return null;
        }

        if (maxAgeMS < 0) {
            Log.e("VelocityWeatherAPI", "requestTropicalHistories : maxAge can't be < 0");
            listener.onResponse(null, new Throwable("requestTropicalHistories : maxAge can't be < 0"));

            return null;
        }

        RequestParams params = new RequestParams();
        // maxAgeMS is sent unchanged as max_age, and zero is accepted.
        params.put("max_age", Integer.toString(maxAgeMS));

        RequestTextProduct reportsTask = new RequestTextProduct("reports/tropical/tropical_history/us/all.json", params);

        reportsTask.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (listener != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<TropicalHistory>>() {
                            @Override
                            protected List<TropicalHistory> doInBackground(Void... params) {
                                List<TropicalHistory> tropicalHistories = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        tropicalHistories.addAll(parseTropicalHistories(instance.getJSONArray()));
                                    }
                                }

                                return tropicalHistories;
                            }

                            @Override
                            protected void onPostExecute(List<TropicalHistory> tropicalHistories) {
                                listener.onResponse(tropicalHistories, null);
                            }
                        }.execute();
                    } else {
                        listener.onResponse(null, error);
                    }
                }
            }
        });

        return reportsTask;
    }

    /**
     * Parses an array of JSON tropical histories to a list of tropical histories.
     *
     * @param jsonArray The array of tropical histories to parse.
     * @return The list of tropical histories.
     */
    private static List<TropicalHistory> parseTropicalHistories(JSONArray jsonArray) {
        List<TropicalHistory> tropicalHistories = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            if (jsonObject != null) {
                // A missing name becomes "", not null.
                TropicalHistory tropicalHistory = new TropicalHistory(jsonObject.optString("name"));

                JSONArray pointsArray = jsonObject.optJSONArray("points");
                if (pointsArray != null) {
                    for (int k = 0; k < pointsArray.length(); k++) {
                        JSONObject pointObject = pointsArray.optJSONObject(k);

                        if (pointObject != null) {
                            JSONArray coordinates = pointObject.optJSONArray("coordinates");

                            if (coordinates != null) {
                                TropicalPoint tropicalPoint = new TropicalPoint(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
                                tropicalPoint.setName(tropicalHistory.getName());

                                JSONObject objectValue = pointObject.optJSONObject("wind");
                                if (objectValue != null) {
                                    tropicalPoint.setWindMaxSustained(DataValue.getDataValue(objectValue.optDouble("max_sustained"), objectValue.optString("units", null)));
                                    tropicalPoint.setWindGust(DataValue.getDataValue(objectValue.optDouble("gust"), objectValue.optString("units", null)));

                                    JSONObject subObjectValue = objectValue.optJSONObject("classification");

                                    if (subObjectValue != null) {
                                        tropicalPoint.setClassificationText(subObjectValue.optString("text", null));
                                        tropicalPoint.setClassificationValue(subObjectValue.optString("value", null));
                                    }
                                }

                                try {
                                    tropicalPoint.setTime(format.parse(pointObject.optString("time")));
                                } catch (ParseException ignored) {
                                }

                                tropicalHistory.addPoint(tropicalPoint);
                            }
                        }
                    }

                    // A history is only added when it has a "points" array. One without it is
                    // dropped, though an empty array is kept.
                    tropicalHistories.add(tropicalHistory);
                }
            }
        }

        return tropicalHistories;
    }

    //endregion

    //region Lists

    /**
     * Returns a Request Task to retrieve all available Nexrad stations from a JSON file.
     * <p>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public AsyncTask requestNexradStations(final RequestStationsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestNexradStations : Callback can't be null");
            return null;
        }

        Session session = Engine.getInstance().activeSession();
        // This is a full address rather than a product endpoint, so it goes through
        // performRequestByUrl. Its host is the setting (system property) "velocityweather.maps.host",
        // like the legends' "velocityweather.static.host".
        String endpoint = String.format("http://%s/sites/all/modules/custom/cgt_dashboard/js/nexrad.json", System.getProperty("velocityweather.maps.host", "maps.data-host.example"));
        return session.performRequestByUrl(endpoint, new RequestCallback.ErrorListener() {
            @Override
            public void onResponse(RequestState requestState) {
                if (listener != null) {
                    if (requestState.getError() == null) {
                        List<Station> stations = new ArrayList<>();

                        // Every JSONArray value in the response is parsed, and other values are
                        // ignored.
                        for (Object value : requestState.getValues().values()) {
                            if (value instanceof JSONArray) {
                                stations.addAll(parseNexradStations((JSONArray) value));
                            }
                        }

                        listener.onResponse(stations, null);
                    } else {
                        listener.onResponse(null, requestState.getError());
                    }
                }
            }
        });
    }

    /**
     * Returns a Request Task to retrieve all available weather stations from a JSON file.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param listener The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public AsyncTask requestStations(final RequestStationsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestStations : Callback can't be null");
            return null;
        }

        Session session = Engine.getInstance().activeSession();
        String endpoint = String.format("http://%s/sites/all/modules/custom/cgt_dashboard/js/drop-pins.json", System.getProperty("velocityweather.maps.host", "maps.data-host.example"));
        return session.performRequestByUrl(endpoint, new RequestCallback.ErrorListener() {
            @Override
            public void onResponse(RequestState requestState) {
                if (listener != null) {
                    if (requestState.getError() == null) {
                        List<Station> stations = new ArrayList<>();

                        for (Object value : requestState.getValues().values()) {
                            if (value instanceof JSONArray) {
                                stations.addAll(parseStations((JSONArray) value));
                            }
                        }

                        listener.onResponse(stations, null);
                    } else {
                        listener.onResponse(null, requestState.getError());
                    }
                }
            }
        });
    }

    /**
     * Parses an array of Nexrad stations, each given as an array of name, longitude and latitude.
     *
     * @param jsonArray The array of stations to parse.
     * @return The list of stations.
     */
    private static List<Station> parseNexradStations(JSONArray jsonArray) {
        List<Station> stations = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray stationArray = jsonArray.optJSONArray(i);

            if (stationArray != null) {
                // Each Nexrad entry is [name, longitude, latitude], so index 2 is the latitude.
                Station station = new Station(new LatLng(stationArray.optDouble(2), stationArray.optDouble(1)));
                station.setName(stationArray.optString(0, null));
                stations.add(station);
            }
        }

        return stations;
    }

    /**
     * Parses an array of weather stations, each given as an array of id, latitude, longitude and priority.
     *
     * @param jsonArray The array of stations to parse.
     * @return The list of stations.
     */
    private static List<Station> parseStations(JSONArray jsonArray) {
        List<Station> stations = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray stationArray = jsonArray.optJSONArray(i);

            if (stationArray != null) {
                // Each station entry is [id, latitude, longitude, priority], the opposite
                // coordinate order from Nexrad entries. Index 0 serves as both name and id.
                Station station = new Station(new LatLng(stationArray.optDouble(1), stationArray.optDouble(2)));
                station.setName(stationArray.optString(0, null));
                station.setStationId(stationArray.optString(0, null));
                // Priority is read as an int here, while the observation parser reads it as a
                // double.
                station.setPriority(stationArray.optInt(3));
                stations.add(station);
            }
        }

        return stations;
    }

    //endregion

    //region Legends

    /**
     * Returns a Request Task to retrieve Product Legend for a specified product code and configuration.
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param productCode   The product code to request legend for.
     * @param configuration The configuration on the product code to request legend for.
     * @param listener      The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public AsyncTask requestLegends(String productCode, String configuration, final RequestProductLegendsCallback listener) {
        if (listener == null) {
            Log.e("VelocityWeatherAPI", "requestProductLegends : Callback can't be null");
            return null;
        }

        if (productCode == null || productCode.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestProductLegends : productCode == null || productCode.isEmpty()");
            listener.onResponse(null, new Throwable("requestProductLegends : productCode == null || productCode.isEmpty()"));
            return null;
        }

        if (configuration == null || configuration.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestProductLegends : productConfig == null || productConfig.isEmpty()");
            listener.onResponse(null, new Throwable("requestProductLegends : productConfig == null || productConfig.isEmpty()"));
            return null;
        }

        //if the product code has a sub product we only keep its base part
        boolean productCodeHasSubProduct = productCode.matches("([a-zA-Z0-9]{3}-[a-zA-Z0-9]x[a-zA-Z0-9]{4}-[a-zA-Z0-9])(.*)");

        // The pattern must match the whole code: three letters or digits, "-", one, "x", four,
        // "-", one, then anything.
        if (productCodeHasSubProduct) {
            // Everything after that prefix is dropped, so "ab1-2x3456-7zz" becomes "ab1-2x3456-7".
            // A code that does not fit the pattern is used unchanged.
            productCode = productCode.replaceAll("([a-zA-Z0-9]{3}-[a-zA-Z0-9]x[a-zA-Z0-9]{4}-[a-zA-Z0-9])(.*)", "$1");
        }

        Session session = Engine.getInstance().activeSession();
        String endpoint = String.format("http://%s/legends/%s/%s/legend.json", System.getProperty("velocityweather.static.host", "static.data-host.example"), productCode, configuration);
        return session.performRequestByUrl(endpoint, new RequestCallback.ErrorListener() {
            @Override
            public void onResponse(RequestState requestState) {
                if (listener != null) {
                    if (requestState.getError() == null) {
                        // A TreeMap keeps the levels sorted by their string value, so "10" sorts
                        // before "2".
                        TreeMap<String, Integer> legendLevels = new TreeMap<>();

                        for (Object value : requestState.getValues().values()) {
                            if (value instanceof JSONArray) {
                                JSONArray levels = (JSONArray) value;

                                for (int k = 0; k < levels.length(); k++) {
                                    JSONObject guiLevel = levels.optJSONObject(k);

                                    if (guiLevel != null) {
                                        Object keyedValue = guiLevel.opt("value");
                                        String rgb = guiLevel.optString("col", null);

                                        // Levels whose value is not a JSON string, such as plain
                                        // numbers, are skipped.
                                        if (!(keyedValue instanceof String)) {
                                            continue;
                                        }

                                        if (rgb != null) {
                                            int color = Color.parseColor(rgb);

                                            // When a value appears more than once, the first color
                                            // is kept.
                                            if (!legendLevels.containsKey(keyedValue)) {
                                                legendLevels.put((String) keyedValue, color);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        listener.onResponse(legendLevels, null);
                    } else {
                        listener.onResponse(null, requestState.getError());
                    }
                }
            }
        });
    }

    //endregion

    //region Cities

    /**
     * Returns a Request Task to retrieve a collection of cities within the specified shape
     * <p/>
     * Will do nothing if the specified callback is null.
     *
     * @param shape    A collection of {@link LatLng} bounds coordinates
     * @param callback The listener that would receive the result. Cannot be null.
     * @return The created request task or null if listener == null
     */
    public RequestTextProduct requestCities(List<LatLng> shape, final RequestCitiesCallback callback) {
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestCities : Callback can't be null");
            return null;
        }

        // At least three points are needed to describe an area.
        if (shape == null || shape.isEmpty() || shape.size() < 3) {
            Log.e("VelocityWeatherAPI", "requestCities : points == null || points.isEmpty() || points.size() < 3");
            callback.onResponse(null, new Throwable("requestCities : points == null || points.isEmpty() || points.size() < 3"));
            return null;
        }

        // Points are written as "longitude,latitude" with six decimals and Locale.US, joined by
        // "|". Points (35.0, -97.5) and (36.0, -96.0) give
        // "-97.500000,35.000000|-96.000000,36.000000".
        String shapeEncoded = String.format(Locale.US, "%f,%f", shape.get(0).longitude, shape.get(0).latitude);

        for (int i = 1; i < shape.size(); i++) {
            shapeEncoded += String.format(Locale.US, "|%f,%f", shape.get(i).longitude, shape.get(i).latitude);
        }

        RequestParams requestParams = new RequestParams();
        // RequestParams URL-encodes the shape: "|" and "," become %7C and %2C.
        requestParams.put("shape", shapeEncoded);
        RequestTextProduct task = new RequestTextProduct("reports/city/shape", requestParams);

        task.requestBatchProduct(new RequestTextProduct.BatchProductResultListener() {
            @Override
            public void onLoaded(final List<ProductInstance> batchProductInstances, Throwable error) {
                if (callback != null) {
                    if (error == null) {
                        new AsyncTask<Void, Void, List<Placemark>>() {
                            @Override
                            protected List<Placemark> doInBackground(Void... params) {
                                List<Placemark> cities = new ArrayList<>();

                                for (ProductInstance instance : batchProductInstances) {
                                    if (instance != null) {
                                        // Instances without coordinates give no placemark and are
                                        // left out.
                                        Placemark placemark = parsePlacemark(instance.getJSONObject());

                                        if (placemark != null) {
                                            cities.add(placemark);
                                        }
                                    }
                                }

                                return cities;
                            }

                            @Override
                            protected void onPostExecute(List<Placemark> placemarks) {
                                callback.onResponse(placemarks, null);
                            }
                        }.execute();
                    } else {
                        callback.onResponse(null, error);
                    }
                }
            }
        });
        return task;
    }

    /**
     * Parses a JSON city to a {@link Placemark}.
     *
     * @param jsonObject The city to parse.
     * @return The resulting {@link Placemark} or null.
     */
    private static Placemark parsePlacemark(JSONObject jsonObject) {
        JSONArray coordinates = jsonObject.optJSONArray("coordinates");
        Placemark placemark;

        if (coordinates != null) {
            LatLng coordinate = new LatLng(coordinates.optDouble(1), coordinates.optDouble(0));
            String city = jsonObject.optString("city");

            JSONObject region = jsonObject.optJSONObject("region");
            // A missing region or country gives an empty code, and a missing population gives rank
            // 0.
            String regionCode = region != null ? region.optString("code") : "";

            JSONObject country = jsonObject.optJSONObject("country");
            String countryCode = country != null ? country.optString("code") : "";

            JSONObject population = jsonObject.optJSONObject("population");
            int rank = population != null ? population.optInt("rank") : 0;

            placemark = new Placemark(city, countryCode, Geocoder.getState(regionCode), coordinate, rank);
        } else {
            placemark = null;
        }

        return placemark;
    }

    //endregion
    //endregion

    //region Callbacks

    public interface RequestMoonEventsCallback {
        void onResponse(List<MoonEvent> moonEvents, Throwable error);
    }

    public interface RequestMoonPhaseCallback {
        void onResponse(MoonPhase moonPhase, Throwable error);
    }

    public interface RequestSunEventsCallback {
        void onResponse(SunEvents sunEvents, Throwable error);
    }

    public interface RequestSunPositionCallback {
        void onResponse(SunPosition sunPosition, Throwable error);
    }

    public interface RequestAircraftReportsCallback {
        void onResponse(List<AircraftReport> aircraftReports, Throwable error);
    }

    public interface RequestAirSigMetCallback {
        void onResponse(List<AirSigMet> airSigMets, Throwable error);
    }

    public interface RequestTAFsCallback {
        void onResponse(List<TAF> tafs, Throwable error);
    }

    public interface RequestTFRsCallback {
        void onResponse(List<TFR> tfrs, Throwable error);
    }

    public interface RequestMarineZonesCallback {
        void onResponse(List<MarineZone> marineZones, Throwable error);
    }

    public interface RequestMarineForecastsCallback {
        void onResponse(List<MarineForecast> marineForecasts, Throwable error);
    }

    public interface RequestNDFDHourlyCallback {
        /**
         * One call carries both the hourly forecasts and the error.
         */
        void onResponse(List<Forecast> forecasts, Throwable error);
    }

    public interface RequestNDFDDailyCallback {
        /**
         * One call carries both the daily forecasts and the error.
         */
        void onResponse(List<DailyForecast> dailyForecasts, Throwable error);
    }

    public interface RequestPolyAlertsCallback {
        void onResponse(List<PolyAlert> polyAlerts, Throwable error);
    }

    public interface RequestAlertsCallback {
        void onResponse(List<Alert> alerts, Throwable error);
    }

    public interface RequestBuoysCallback {
        void onResponse(List<Buoy> buoys, Throwable error);
    }

    public interface RequestBuoyCallback {
        void onResponse(Buoy buoy, Throwable error);
    }

    public interface RequestLightningStrikesCallback {
        void onResponse(List<LightningStrike> lightningStrikes, Throwable error);
    }

    /**
     * Receives the strike count, or -1 with the error.
     */
    public interface RequestLightningStrikesCountCallback {
        void onResponse(int count, Throwable error);
    }

    public interface RequestShipsCallback {
        void onResponse(List<Ship> ships, Throwable error);
    }

    public interface RequestShipCallback {
        void onResponse(Ship ship, Throwable error);
    }

    /**
     * Receives a {@link Condition} for the nearest and station requests, and a
     * {@code List<Condition>} for the radius request.
     */
    public interface RequestCWOPCallback {
        void onResponse(Object conditions, Throwable error);
    }

    /**
     * Receives a {@link Condition} for the nearest and station requests, and a
     * {@code List<Condition>} for the radius request.
     */
    public interface RequestMetarCallback {
        void onResponse(Object conditions, Throwable error);
    }

    public interface RequestLocalStormReportsCallback {
        void onResponse(List<LocalStormReport> localStormReports, Throwable error);
    }

    public interface RequestPointQueryCallback {
        void onResponse(PointQuery pointQuery, Throwable error);
    }

    public interface RequestStormVectorsCallback {
        void onResponse(List<StormVector> stormVectors, Throwable error);
    }

    /**
     * Callback for a tropical cones request, handed the list together with a Throwable slot.
     */
    public interface RequestTropicalConesCallback {
        /**
         * Both arguments arrive in one call, so check error before using the list.
         */
        void onResponse(List<TropicalCone> tropicalCones, Throwable error);
    }

    public interface RequestHurricaneHuntersCallback {
        void onResponse(List<HurricaneHunter> hurricaneHunters, Throwable error);
    }

    public interface RequestSpaghettiPlotsCallback {
        void onResponse(List<SpaghettiPlot> spaghettiPlots, Throwable error);
    }

    /**
     * Callback for a tropical hurricanes request, handed the list together with a Throwable slot.
     */
    public interface RequestTropicalHurricanesCallback {
        /**
         * Both arguments arrive in one call, so check error before using the list.
         */
        void onResponse(List<TropicalHurricane> hurricanes, Throwable error);
    }

    /**
     * Callback for a tropical histories request, handed the list together with a Throwable slot.
     */
    public interface RequestTropicalHistoriesCallback {
        /**
         * Both arguments arrive in one call, so check error before using the list.
         */
        void onResponse(List<TropicalHistory> tropicalHistories, Throwable error);
    }

    public interface RequestStationsCallback {
        void onResponse(List<Station> stations, Throwable error);
    }

    public interface RequestProductLegendsCallback {
        void onResponse(TreeMap<String, Integer> legendLevels, Throwable error);
    }

    public interface RequestCitiesCallback {
        void onResponse(List<Placemark> cities, Throwable error);
    }

    //endregion
}
