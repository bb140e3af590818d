/*
 * Maps one JSON object to a DownloadApk, reading snake_case keys into the matching DownloadApkData
 * fields.
 */
package com.peldabex.notification.datasource.jsonworkers;

import com.peldabex.notification.datasource.data.DownloadApkData;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadApkJsonWorker extends BaseJsonWorker {
	
	@Override
	public DownloadApk loadFromJson(JSONObject jsonObject) {
		DownloadApkData data = new DownloadApkData();
		DownloadApk dataObject;

		// optString gives an empty string for an absent key, so these text fields are non-null
		// after parsing.
		data.packageName = jsonObject.optString("package_name");
		data.link = jsonObject.optString("link");
		data.progressHeader = jsonObject.optString("progress_header");
		data.header = jsonObject.optString("header");
		data.shortDescription = jsonObject.optString("short_description");
		data.longDescription = jsonObject.optString("long_description");
		// The flag follows key presence alone. If more_button is not an object, the exception is
		// swallowed, the flag stays true, and text and link stay null.
		if( jsonObject.has("more_button") ){
			data.hasMoreButton = true;
			try {
				JSONObject more_button = jsonObject.getJSONObject("more_button");
				data.moreButtonText = more_button.optString("text");
				data.moreButtonLink = more_button.optString("link");
			} catch (JSONException ignored) {

			}
		}else{
			data.hasMoreButton = false;
		}

		// Download state is not read from JSON and keeps its defaults: not downloaded, not
		// installed, zero tries.
		dataObject = new DownloadApk();
		dataObject.setData(data);
		return dataObject;
	}

}
