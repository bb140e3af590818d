/*
 * Converts one VK friend object into a Friends instance, reading id, names, sex and nickname, a
 * dot-separated birthday, and the titles of nested city and country objects.
 */
package com.gallanex.social.datasource.jsonworkers;

import com.gallanex.social.datasource.data.FriendsData;
import com.gallanex.social.datasource.dataobjects.Friends;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class FriendsJsonWorkerVK extends BaseJsonWorker {

	@Override
	public Friends loadFromJson(JSONObject jPropertiesObject) {
		FriendsData friendsData = new FriendsData();
        friendsData.uid = jPropertiesObject.optString("id");
        friendsData.first_name = jPropertiesObject.optString("first_name");
        friendsData.last_name = jPropertiesObject.optString("last_name");
        friendsData.sex = jPropertiesObject.optString("sex");
        friendsData.nickname = jPropertiesObject.optString("nickname");

        // Day-first format: "15.7" and "15.7.Y" both give day 15 and month 7, because only the
        // first two parts are read. A single part or an empty string leaves both at 0.
        String bdate = jPropertiesObject.optString("bdate");
        String[] bdateArray = bdate.split(Pattern.quote("."));
        if(bdateArray.length > 1) {
        	friendsData.day = Integer.parseInt(bdateArray[0]);
        	friendsData.month = Integer.parseInt(bdateArray[1]);
        }

		friendsData.city = "";
		// Each nested lookup has its own try, so a missing city does not stop the country from
		// being read. On failure the field keeps its empty default.
		try {
			JSONObject cityObject = jPropertiesObject.getJSONObject("city");
			friendsData.city = cityObject.optString("title");
		} catch (Exception e) {
			//Not critical;
		}

		friendsData.country = "";
		try {
			JSONObject countryObject = jPropertiesObject.getJSONObject("country");
			friendsData.country = countryObject.optString("title");
		} catch (Exception e) {
			//Not critical;
		}

		Friends friends = new Friends();
		friends.setData(friendsData);
		
		return friends;
	}

}
