/*
 * Parses JSON text into JSONObject or maps; every entry point goes through parse, so empty or
 * malformed input gives null instead of throwing.
 */
package org.ox.core.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析; 空串或格式错误时返回 null
 */
public class JsonUtils {

    public static JSONObject parse(String json) {
        // Null or empty input returns null without attempting a parse.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Same result as parse; it only gives the call another name.
     */
    public static JSONObject parseJson(String json) {
        return parse(json);
    }

    /**
     * Same result as parse; it only gives the call another name.
     */
    public static JSONObject parseObject(String json) {
        return parse(json);
    }

    public static Map<String, String> parseMap(String json) {
        JSONObject object = parse(json);
        if (object == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns any value into text, so a number 5 becomes "5" and a nested object
            // becomes its JSON text.
            map.put(key, object.optString(key));
        }
        return map;
    }

    public static Map<String, Object> toMap(String json) {
        JSONObject object = parse(json);
        // Null here means the text was empty or malformed; an empty object gives an empty map
        // instead.
        return object == null ? null : toMap(object);
    }

    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Only the top level becomes a map; nested objects and arrays stay as the JSONObject
            // or JSONArray that opt returns.
            map.put(key, object.opt(key));
        }
        return map;
    }
}
