package com.bradanor.mobilemet;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Set;

/**
 * Helper that will serialize a bundle to SharedPreferences.
 */
public class Util$BundleSerializer {
    private final String prefix;
    private SharedPreferences.Editor editor;

    /**
     * Nothing is committed here; the caller must commit or apply the editor.
     */
    public Util$BundleSerializer(String prefix, SharedPreferences.Editor editor) {
        this.prefix = prefix + '.';
        this.editor = editor;
    }

    /**
     * To keep track of the data types when we read them right back, we have to keep track
     * of what types we wrote them as. To do so, we maintain a set of additional entries in
     * the following format:
     *   * prefix.key.vt: The index of the data's type (one of the ValueType entries)
     *
     * Additionally, the keys are stored in the following format:
     *   * prefix.__allkeys__: The set of the key names included in this Bundle.
     */
    private void writeValueType(String key, int type) {
        // The stored value is the ValueType constant minus one. The reader uses it as an index
        // into ValueType.values().
        editor.putInt(key + ".vt", type - 1);
    }

    /**
     * Example:
     *   Bundle p = new Bundle();
     *   p.putString("arg1", "hello");
     *
     * When write gets called with p on a serializer created with "frag1", the following
     * values will be inserted into the SharedPreferences.Editor:
     *   frag1.arg1 => "hello"
     *   frag1.arg1.vt => {type}
     *   frag1.__allkeys__ => {"arg1"}
     * (where {type} is the index of one of the ValueType entries).
     */
    @SuppressLint("NewApi")
    public void write(Bundle args) {
        final String allKeysKey = prefix + "__allkeys__";

        if (args == null) {
            // Stored as a String, not a set, which the reader treats as an empty Bundle.
            editor.putString(allKeysKey, "");
            return;
        }

        // Keep track of all the keys in the bundle
        Set<String> argList = args.keySet();

        // Write all of the arguments
        for (String key : argList) {
            // Values of other types, such as null, Double or arrays, are not written. Their keys
            // still enter __allkeys__ but have no ".vt" entry, so the reader skips them.
            Object val = args.get(key);

            // Prefix the key...
            String fullKey = prefix + key;

            // Depending on the type, we have to use a different setter method...
            if (val instanceof Boolean) {
                Boolean bval = (Boolean)val;
                editor.putBoolean(fullKey, bval);
                writeValueType(fullKey, ValueType.Boolean);
            }
            else if (val instanceof Integer) {
                Integer ival = (Integer)val;
                editor.putInt(fullKey, ival);
                writeValueType(fullKey, ValueType.Integer);
            }
            else if (val instanceof Long) {
                Long lval = (Long)val;
                editor.putLong(fullKey, lval);
                writeValueType(fullKey, ValueType.Long);
            }
            else if (val instanceof Float) {
                Float fval = (Float)val;
                editor.putFloat(fullKey, fval);
                writeValueType(fullKey, ValueType.Float);
            }
            else if (val instanceof String) {
                String sval = (String)val;
                editor.putString(fullKey, sval);
                writeValueType(fullKey, ValueType.String);
            }
            else if (val instanceof Bundle) {
                Bundle bval = (Bundle)val;
                // A nested bundle is written under its full key as prefix, so "frag1.child" holds
                // "frag1.child.x".
                new Util$BundleSerializer(fullKey, editor).write(bval);
                writeValueType(fullKey, ValueType.Bundle);
            }
        }

        // Store the list of keys
        editor.putStringSet(allKeysKey, argList);
    }
}
