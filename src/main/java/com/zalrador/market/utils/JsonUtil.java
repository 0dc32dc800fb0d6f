/*
 * Copies the top-level entries of a JSON object into a HashMap.
 */
package com.zalrador.market.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * JSON对象的每个键值放入Map
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are stored as org.json returns them, so nested objects and arrays stay
            // JSONObject or JSONArray; an empty object gives an empty map.
            map.put(key, jsonObject.get(key));
        }
        return map;
    }
}
