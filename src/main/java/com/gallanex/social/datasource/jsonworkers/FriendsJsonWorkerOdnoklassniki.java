/*
 * Converts one friend object from an Odnoklassniki API response into a Friends instance. Missing
 * string fields become empty strings, nickname is always empty, the birthday is parsed from a
 * dash-separated value, and city and country are read from a nested location object when it is
 * present.
 */
package com.gallanex.social.datasource.jsonworkers;

import com.gallanex.social.datasource.data.FriendsData;
import com.gallanex.social.datasource.dataobjects.Friends;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class FriendsJsonWorkerOdnoklassniki extends BaseJsonWorker {

	@Override
	public Friends loadFromJson(JSONObject jPropertiesObject) {
		FriendsData friendsData = new FriendsData();
        friendsData.uid = jPropertiesObject.optString("uid");
        friendsData.first_name = jPropertiesObject.optString("first_name");
        friendsData.last_name = jPropertiesObject.optString("last_name");
        friendsData.sex = jPropertiesObject.optString("gender");
        friendsData.nickname = "";

        // Expects year-month-day order: "Y-MM-DD" splits into three parts, giving day from index 2
        // and month from index 1. Fewer than three parts leave both at 0, and a non-numeric part
        // makes parseInt throw NumberFormatException.
        String bdate = jPropertiesObject.optString("birthday");
        String[] bdateArray = bdate.split(Pattern.quote("-"));
        if(bdateArray.length > 2) {
        	friendsData.day = Integer.parseInt(bdateArray[2]);
        	friendsData.month = Integer.parseInt(bdateArray[1]);
        }

		friendsData.city = "";
		friendsData.country = "";
		// getJSONObject throws when location is absent or not an object; the catch leaves the
		// empty defaults set just above.
		try {
			JSONObject locationObject = jPropertiesObject.getJSONObject("location");
			friendsData.city = locationObject.optString("city");
			friendsData.country = locationObject.optString("country");
		} catch (Exception e) {
			//Not critical;
		}

		Friends friends = new Friends();
		friends.setData(friendsData);
		
		return friends;
	}

}
