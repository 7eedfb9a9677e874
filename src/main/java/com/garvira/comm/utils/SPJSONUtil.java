/*
 * Builds JSONObjects from maps and properties, parses and prints JSON text without throwing, and
 * wraps put so that JSON errors are swallowed. mapToObject and propertiesToObject pass each entry
 * to the Object overload of put, which decides how the value is stored.
 */
package com.garvira.comm.utils;

import android.text.TextUtils;

import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SPJSONUtil {

    /**
     * map must be non-null; put stores null values as empty strings.
     */
    public static JSONObject mapToObject(Map<String, String> map) {
        JSONObject json = new JSONObject();
        for (String name : map.keySet()) {
            SPJSONUtil.put(json, name, map.get(name));
        }
        return json;
    }

    public static JSONObject propertiesToObject(Properties properties) {
        JSONObject json = new JSONObject();
        if (properties != null) {
            for (Object key : properties.keySet()) {
                // getProperty returns null for values that are not Strings, and put then stores
                // them as empty strings.
                SPJSONUtil.put(json, key.toString(), properties.getProperty(key.toString()));
            }
        }
        return json;
    }

    public static JSONObject parseObject(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (Exception e) {
            }
        }
        // Empty, null or malformed text all give an empty object, so callers cannot tell bad input
        // from an empty one.
        return new JSONObject();
    }

    public static JSONArray parseArray(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONArray(text);
            } catch (Exception e) {
            }
        }
        return new JSONArray();
    }

    /**
     * Null is stored as "", so the key is kept rather than dropped. Number types other than
     * Integer and Long are truncated by intValue, so 2.7 becomes 2.
     */
    public static void put(JSONObject json, String name, Object value) {
        try {
            if (value != null) {
                if (value instanceof Integer) {
                    json.put(name, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    json.put(name, ((Long) value).longValue());
                } else if (value instanceof Number) {
                    json.put(name, ((Number) (value)).intValue());
                } else if (value instanceof Boolean) {
                    json.put(name, ((Boolean) (value)).booleanValue());
                } else {
                    json.put(name, value);
                }
            } else {
                json.put(name, "");
            }
        } catch (Exception e) {
        }
    }

    public static void put(JSONObject json, String name, int value) {
        try {
            json.put(name, value);
        } catch (Exception e) {
        }
    }

    public static void putStr(JSONObject json, String name, int value) {
        try {
            // Stores the number as its decimal string, so 5 becomes "5".
            json.put(name, String.valueOf(value));
        } catch (Exception e) {
        }
    }

    public static int optInt(JSONObject json, String name, int dft, int vmin, int vmax) {
        int value = json.optInt(name, dft);
        // A value equal to dft, including a missing key, is returned unclamped even if it lies
        // outside the range. With dft -1, vmin 0 and vmax 10, a missing key gives -1, 15 gives 10
        // and -5 gives 0.
        if (value != dft) {
            value = Math.max(vmin, Math.min(value, vmax));
        }
        return value;
    }


    public static String toString(JSONObject json) {
        String st;
        try {
            // Indents by four spaces, and if that throws, the compact form is returned.
            st = json.toString(4);
        } catch (Exception e) {
            st = json.toString();
        }
        return st;
    }

    public static String toString(JSONArray json) {
        String st;
        try {
            st = json.toString(4);
        } catch (Exception e) {
            st = json.toString();
        }
        return st;
    }

}
