/*
 * Shared base for JSON-to-data-object converters. Subclasses supply loadFromJson for one element
 * and inherit a final list version that applies it to every array element.
 */
package com.gallanex.social.datasource.jsonworkers;

import com.gallanex.social.datasource.dataobjects.BaseDataObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJsonWorker implements IJsonWorker {
	
	/**
	 * Output order matches array order. An element that is not a JSON object comes back from
	 * optJSONObject as null and is passed to loadFromJson unchanged.
	 */
	@Override
	public final List<BaseDataObject> loadListFromJson(JSONArray jsonPropertiesArray) {
		List<BaseDataObject> dataObjects = new ArrayList<BaseDataObject>();

		int arrayLength = jsonPropertiesArray.length();		
		for(int i = 0; i < arrayLength; i ++) {
			dataObjects.add(loadFromJson(jsonPropertiesArray.optJSONObject(i)));
		}
		
		return dataObjects;
	}
	
	/**
	 * optString returns "" for a missing key and the text "null" for a JSON null; this turns the
	 * latter into a real null and leaves missing keys as "".
	 */
	protected static String optStringWithNull(JSONObject object, String propertyName) {
		String str = object.optString(propertyName);
		if (str.equals("null")) {
			str = null;
		}
		return str;
	}
	
}
