/*
 * Holds one JSON payload as text or as a parsed object and converts between the two on first
 * request, caching the result. Text from the constructor or setter is parsed on demand, and an
 * object from the constructor is serialized on demand.
 */
package com.gallanex.social.datasource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonEnvelope {
	private String jsonString = null;
	private JSONObject jsonObject = null;
	private JSONArray jsonArray = null;
	
	public JsonEnvelope( String json ) {
		jsonString = json;
	}
	public JsonEnvelope( JSONObject json ) {
		jsonObject = json;
	}

	
	
	public JSONObject getJsonObject() throws JSONException {
		if ( jsonObject == null ) {
			jsonObject	= new JSONObject( jsonString );
		}
		
		return jsonObject;
	}

	public JSONArray getJsonArray() throws JSONException {
		if ( jsonArray == null ) {
			jsonArray	= new JSONArray( jsonString );
		}
		
		return jsonArray;
	}

	public String getJsonString() {
		if ( jsonString == null ) {
			jsonString	= jsonObject.toString();
		}
		
		return jsonString;
	}
	
	/**
	 * Clears both cached parses so the next getter parses the new text instead of returning
	 * results built from the old one.
	 */
	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
		this.jsonObject = null;
		this.jsonArray = null;
	}
	

}
