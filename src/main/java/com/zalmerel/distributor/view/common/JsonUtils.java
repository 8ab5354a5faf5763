package com.zalmerel.distributor.view.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * JSON text helpers for the printer rows.
 */
public class JsonUtils {

    /**
     * Returns a JSON array text with one object per map, keeping each map's keys and values.
     */
    public static String collectionMapToJson(Collection<? extends Map<String, String>> rows) throws JSONException {
        JSONArray array = new JSONArray();
        for (Map<String, String> row : rows) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : row.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            array.put(object);
        }
        return array.toString();
    }
}
