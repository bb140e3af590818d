/*
 * Holds JSON either as raw text or as a parsed object, and converts between the two only when a
 * form is first requested, keeping each result.
 */
package com.peldabex.notification.datasource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonEnvelope {

	private String jsonString = null;
	private JSONObject jsonObject = null;
	private JSONArray jsonArray = null;
	
	public JsonEnvelope(String jsonString){
		super();
		this.jsonString = jsonString;
	}
	
	public JsonEnvelope(JSONObject jsonObject){
		super();
		this.jsonObject = jsonObject;
	}
	
	public JSONObject getJsonObject() throws JSONException {
		if( this.jsonObject == null ){
			// Parsing happens on the first call only, and later calls return the same cached
			// object.
			this.jsonObject = new JSONObject(this.jsonString);
		}
		return jsonObject;
	}
	
	public JSONArray getJsonArray() throws JSONException {
		if( this.jsonArray == null ){
			this.jsonArray = new JSONArray(this.jsonString);
		}
		return jsonArray;
	}

	public String getJsonString() {
		if( this.jsonString == null ){
			// This branch runs only when the envelope was built from a JSONObject, because the
			// string constructor sets jsonString.
			this.jsonString = this.jsonObject.toString();
		}
		return jsonString;
	}

	/**
	 * Both cached parses are cleared so the next getter parses the new text instead of returning
	 * the old object or array.
	 */
	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
		this.jsonObject = null;
		this.jsonArray = null;
	}
	
}
