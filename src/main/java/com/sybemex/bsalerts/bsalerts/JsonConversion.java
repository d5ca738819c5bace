/*
 * Serialises nested Lists, HashMaps and org.json JSONArray and JSONObject values to JSON text by
 * hand. The four converters call each other recursively, choosing a branch by the runtime type of
 * each value. Strings are quoted, Booleans and Numbers use toString, and null entries are skipped.
 * Object members are written as "key" : value pairs joined by commas. String values inside maps
 * and objects pass through sanitizeJsonString, while keys and strings in lists and arrays are
 * written as they are.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConversion {

    /**
     * Puts a backslash before each double quote and changes nothing else; for example a"b becomes
     * a\"b. A null argument throws NullPointerException.
     */
    public static String sanitizeJsonString(String jsonString) {
        return jsonString.replace("\"", "\\\"");

    }
        /**
         * Builds a JSON array in index order, writing a comma after every index except the last.
         * For example, a list of "x", 3 and true gives ["x",3,true].
         */
        public static String listToString(List list) {
            String jsonString = "[";

            int s = list.size();
            for(int i = 0; i < s; i++) {
                Object o = list.get(i);

                if(o == null) {
                    continue;
                }

                // JSONArray is tested before List, so a value matching both takes the JSONArray
                // branch; every converter uses the same order.
                if(o instanceof JSONArray) {
                    jsonString += jsonArrayToString((JSONArray) o);
                } else if(o instanceof List) {
                    jsonString += listToString((List) o);
                } else if(o instanceof JSONObject) {
                    jsonString += jsonObjectToString((JSONObject) o);
                } else if(o instanceof HashMap) {
                    jsonString += hashMaptToString((HashMap) o);
                } else if(o instanceof String) {
                    jsonString += "\"" + (String) o + "\"";
                } else if(o instanceof Boolean) {
                    jsonString += ((Boolean) o).toString();
                } else if(o instanceof Number) {
                    jsonString += ((Number) o).toString();
                }

                if(i < (s - 1)) {
                    jsonString += ",";
                }
            }

            jsonString += "]";

            return jsonString;
        }

        public static String jsonArrayToString(JSONArray jsonArray) {

            String jsonString = "[";

            int s;

            // The size comes from List.size() when the JSONArray also implements List, and
            // otherwise from length().
            if(jsonArray instanceof List) {
                s = ((List) jsonArray).size();
            } else {
                s = jsonArray.length();
            }

            for(int i = 0; i < s; i++) {
                Object o = null;
                // If get throws, the trace is printed and o stays null, so the element is skipped
                // below.
                try {
                    o = jsonArray.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(o == null) {
                    continue;
                }

                if(o instanceof JSONArray) {
                    jsonString += jsonArrayToString((JSONArray) o);
                } else if(o instanceof List) {
                    jsonString += listToString((List) o);
                } else if(o instanceof JSONObject) {
                    jsonString += jsonObjectToString((JSONObject) o);
                } else if(o instanceof HashMap) {
                    jsonString += hashMaptToString((HashMap) o);
                } else if(o instanceof String) {
                    jsonString += "\"" + (String) o + "\"";
                } else if(o instanceof Boolean) {
                    jsonString += ((Boolean) o).toString();
                } else if(o instanceof Number) {
                    jsonString += ((Number) o).toString();
                }

                if(i < (s - 1)) {
                    jsonString += ",";
                }
            }

            jsonString += "]";

            return jsonString;
        }

        /**
         * Keys follow HashMap iteration order, not insertion order; for example a map of a=1 and
         * b="x" can give {"a" : 1,"b" : "x"}.
         */
        public static String hashMaptToString(HashMap<String, Object> hashMap) {
            String jsonString = "{";

            Iterator<String> iterator = hashMap.keySet().iterator();

            while(iterator.hasNext()) {
                String key = iterator.next();

                Object o = hashMap.get(key);

                if(o == null) {
                    continue;
                }

                jsonString += "\"" + key + "\" : ";

                if(o instanceof JSONArray) {
                    jsonString += jsonArrayToString((JSONArray) o);
                } else if(o instanceof List) {
                    jsonString += listToString((List) o);
                } else if(o instanceof JSONObject) {
                    jsonString += jsonObjectToString((JSONObject) o);
                } else if(o instanceof HashMap) {
                    jsonString += hashMaptToString((HashMap) o);
                } else if(o instanceof String) {
                    jsonString += "\"" + sanitizeJsonString((String) o) + "\"";
                } else if(o instanceof Boolean) {
                    jsonString += ((Boolean) o).toString();
                } else if(o instanceof Number) {
                    jsonString += ((Number) o).toString();
                }

                // A comma follows a member whenever the iterator still has keys left.
                if(iterator.hasNext()) {
                    jsonString += ",";
                }

            }

            jsonString += "}";

            return jsonString;
        }

        /**
         * Same format as hashMaptToString, but keys are taken in the order JSONObject.keys()
         * yields them, and JSONObject.NULL (a null value of the map the object was made from) is
         * written as null.
         */
        public static String jsonObjectToString(JSONObject jsonObject) {
            String jsonString = "{";

            Iterator<String> iterator = jsonObject.keys();

            while(iterator.hasNext()) {
                String key = iterator.next();

                Object o = null;
                try {
                    // A JSONException is printed, and the key is then skipped by the null check
                    // below.
                    o = jsonObject.get(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(o == null) {
                    continue;
                }

                jsonString += "\"" + key + "\" : ";

                if(o instanceof JSONArray) {
                    jsonString += jsonArrayToString((JSONArray) o);
                } else if(o instanceof List) {
                    jsonString += listToString((List) o);
                } else if(o instanceof JSONObject) {
                    jsonString += jsonObjectToString((JSONObject) o);
                } else if(o instanceof HashMap) {
                    jsonString += hashMaptToString((HashMap) o);
                } else if(o instanceof String) {
                    jsonString += "\"" + sanitizeJsonString((String) o) + "\"";
                } else if(o instanceof Boolean) {
                    jsonString += ((Boolean) o).toString();
                } else if(o instanceof Number) {
                    jsonString += ((Number) o).toString();
                } else if(o == JSONObject.NULL) {
                    jsonString += "null";
                }

                if(iterator.hasNext()) {
                    jsonString += ",";
                }

            }

            jsonString += "}";

            return jsonString;
        }

}
