package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Set;

/**
 * Helper that can de-serialize a bundle from SharedPrefernces.
 */
public class Util$BundleDeserializer {
    private final String prefix;
    private final SharedPreferences prefs;

    /**
     * A '.' is appended, so "frag1" reads keys such as "frag1.arg1". Nested bundles recurse with
     * their full key as the prefix.
     */
    public Util$BundleDeserializer(String prefix, SharedPreferences prefs) {
        this.prefix = prefix + '.';
        this.prefs = prefs;
    }

    @SuppressLint("NewApi")
    public Bundle read() {
        final int[] ValueTypes = ValueType.values();

        // Bundle to return
        Bundle ret = new Bundle();

        Set<String> allKeys = null;
        try {
            // Must use the same prefs and prefix that the serializer was given. A null Bundle
            // writes this key as a String, and that read yields an empty Bundle.
            allKeys = prefs.getStringSet(prefix + "__allkeys__", null);
        }
        catch (ClassCastException e) {
            // The key list was stored as a String (written for a null Bundle)
            allKeys = null;
        }
        if (allKeys != null) {
            for (String name : allKeys) {
                // Prefix the key...
                String fullKey = prefix + name;

                // If the key name ends with ".vt" then we should skip it. Otherwise we
                // will conflict with the ValueType...
                if (!fullKey.endsWith(".vt")) {
                    // Extract the value type...
                    String valueTypeKey = fullKey + ".vt";
                    // Keys with no type entry get -1. These are the values the serializer skipped,
                    // and they are dropped here.
                    int valueTypeIdx = prefs.getInt(valueTypeKey, -1);

                    // If the index is out-of-bounds then we can't restore the object...
                    if ((valueTypeIdx < 0) || (valueTypeIdx >= ValueTypes.length))
                        continue;

                    // Now that we have the type, it is time to read the data...
                    switch (ValueTypes[valueTypeIdx]) {
                        case ValueType.Boolean:
                            // Missing values fall back to false, 0 or "" instead of being left
                            // out.
                            ret.putBoolean(name, prefs.getBoolean(fullKey, false));
                            break;

                        case ValueType.Integer:
                            ret.putInt(name, prefs.getInt(fullKey, 0));
                            break;

                        case ValueType.Long:
                            ret.putLong(name, prefs.getLong(fullKey, 0));
                            break;

                        case ValueType.Float:
                            ret.putFloat(name, prefs.getFloat(fullKey, 0));
                            break;

                        case ValueType.String:
                            ret.putString(name, prefs.getString(fullKey, ""));
                            break;

                        case ValueType.Bundle:
                            ret.putBundle(name, new Util$BundleDeserializer(fullKey, prefs).read());
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        return ret;
    }
}
