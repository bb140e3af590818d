/*
 * Converts JSON into data objects: loadFromJson handles one object and loadListFromJson a whole
 * array.
 */
package com.tech.golosomenyalka.analytics.datasource.jsonworkers;

import com.tech.golosomenyalka.analytics.datasource.dataobjects.BaseDataObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IJsonWorker {
    BaseDataObject loadFromJson(JSONObject jsonObject);

    List<BaseDataObject> loadListFromJson(JSONArray jsonArray);
}
