/*
 * Contract for turning API JSON into data objects, either one element or a whole array;
 * BaseJsonWorker builds the array form on top of the single-element form.
 */
package com.gallanex.social.datasource.jsonworkers;

import com.gallanex.social.datasource.dataobjects.BaseDataObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IJsonWorker {
	public BaseDataObject loadFromJson(JSONObject jsonProperties);
	public List<BaseDataObject> loadListFromJson(JSONArray jsonPropertiesArray);
}
