/*
 * Contract for turning JSON objects and arrays into data objects, implemented here through
 * BaseJsonWorker.
 */
package com.peldabex.notification.datasource.jsonworkers;

import com.peldabex.notification.datasource.dataobjects.BaseDataObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IJsonWorker {

	public List<BaseDataObject> loadListFromJson(JSONArray jsonArray);
	public BaseDataObject loadFromJson(JSONObject jsonObject);

}
