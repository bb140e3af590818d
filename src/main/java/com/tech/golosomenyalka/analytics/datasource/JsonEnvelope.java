/*
 * Holds one JSON payload as text, as a parsed object or as a parsed array, and converts between
 * these forms lazily, caching each one. Build it from a string and parse on demand with
 * getJsonObject or getJsonArray, or build it from a JSONObject and serialize on demand with
 * getJsonString.
 */
package com.tech.golosomenyalka.analytics.datasource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonEnvelope {
    private String jsonString = null;
    private JSONObject jsonObject = null;
    private JSONArray jsonArray = null;

    public JsonEnvelope(String jsonString) {
        this.jsonString = jsonString;
    }

    public JsonEnvelope(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() throws JSONException {
        if (jsonObject == null) {
            jsonObject = new JSONObject(jsonString);
        }
        return jsonObject;
    }

    public JSONArray getJsonArray() throws JSONException {
        if (jsonArray == null) {
            jsonArray = new JSONArray(jsonString);
        }
        return jsonArray;
    }

    public String getJsonString() {
        if (jsonString == null) {
            jsonString = jsonObject.toString();
        }
        return jsonString;
    }

    /**
     * Both cached parses are dropped, so the next getter reparses the new text instead of
     * returning objects built from the old one.
     */
    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
        jsonObject = null;
        jsonArray = null;
    }

}
