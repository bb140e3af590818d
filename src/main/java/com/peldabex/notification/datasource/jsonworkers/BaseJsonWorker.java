/*
 * Shared mapping from JSON to data objects: an array becomes a list by passing each element to the
 * subclass's loadFromJson.
 */
package com.peldabex.notification.datasource.jsonworkers;

import com.peldabex.notification.datasource.dataobjects.BaseDataObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJsonWorker implements IJsonWorker {

	public final List<BaseDataObject> loadListFromJson(JSONArray jsonArray) {
		List<BaseDataObject> list = new ArrayList<BaseDataObject>();
		int count = jsonArray.length();
		for (int i = 0; i < count; i++) {
			// optJSONObject gives null for an element that is not an object, so loadFromJson
			// receives null there; the list still keeps one entry per array index.
			JSONObject jsonobject = jsonArray.optJSONObject(i);
			BaseDataObject baseDataObject = loadFromJson(jsonobject);
			list.add(baseDataObject);
		}
		return list;
	}

	protected static String optStringWithNull(JSONObject jsonObject,
			String key) {
		// Text equal to "null" becomes a Java null, while a missing key still gives optString's
		// empty string.
		String val = jsonObject.optString(key);
		if (val.equals("null")) {
			val = null;
		}
		return val;
	}

}
