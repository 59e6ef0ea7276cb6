package com.quavodor.school.modules.challenge.model.parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads from org.json objects: a null container or a missing key gives null, or 0 for
 * numbers, instead of an exception.
 */
public class ParseUtil {

    public static int getIntFromJsonObjectAtKey(JSONObject object, String key) {
        if (object == null) {
            return 0;
        }
        return object.optInt(key);
    }

    /**
     * A JSON null gives null, not the text "null".
     */
    public static String getStringFromJsonObjectAtKey(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return null;
        }
        return object.optString(key);
    }

    public static JSONObject getJsonObjectFromJsonObjectAtKey(JSONObject object, String key) {
        if (object == null) {
            return null;
        }
        return object.optJSONObject(key);
    }

    public static JSONArray getJsonArrayyFromJsonOjbectAtKey(JSONObject object, String key) {
        if (object == null) {
            return null;
        }
        return object.optJSONArray(key);
    }

    public static JSONObject getJsonObjectFromJsonArrayAtIndex(JSONArray array, int index) {
        if (array == null) {
            return null;
        }
        return array.optJSONObject(index);
    }
}
