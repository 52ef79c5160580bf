/*
 * Parses the given JSON text anew on each call and reads one top-level key, either as a string or
 * as an array. Any JSONException, whether from bad JSON, a missing key or a wrong type, is
 * rethrown wrapped in AppException.
 */
package com.Talsavio.musiksoz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values out of the settings JSON.
 */
public class ApiClient {
    /**
     * Returns the top-level value of key as a string, or null when the key is absent.
     */
    public String getJsonValue(String json, String key) {
        try {
            JSONObject object = new JSONObject(json);
            // isNull is true both for a missing key and for an explicit JSON null, so both give
            // null instead of throwing.
            return object.isNull(key) ? null : object.getString(key);
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    /**
     * Unlike getJsonValue, a missing key or a non-array value throws, wrapped in AppException.
     */
    public JSONArray getJsonArray(String json, String key) {
        try {
            return new JSONObject(json).getJSONArray(key);
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }
}
