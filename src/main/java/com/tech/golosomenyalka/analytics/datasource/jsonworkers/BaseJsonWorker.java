/*
 * Builds data objects from a JSON array by running the subclass's loadFromJson on each element in
 * order; elements that are not objects arrive as null.
 */
package com.tech.golosomenyalka.analytics.datasource.jsonworkers;

import com.tech.golosomenyalka.analytics.datasource.dataobjects.BaseDataObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJsonWorker implements IJsonWorker {
    @Override
    public final List<BaseDataObject> loadListFromJson(JSONArray jsonArray) {
        List<BaseDataObject> list = new ArrayList<>();
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            list.add(loadFromJson(jsonArray.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Turns the text "null", which optString yields for a JSON null, into Java null, e.g.
     * {"a":null} gives null while {} gives an empty string.
     */
    protected static String optStringWithNull(JSONObject jsonObject, String name) {
        String str = jsonObject.optString(name);
        if (str.equals("null")) {
            str = null;
        }
        return str;
    }
}
