/*
 * Holds one banner's fields parsed from JSON: id, country, an optional link, package name,
 * download data and phone number, the text, and the per-density image URLs.
 */
package com.peldabex.notification;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerData {

    String bannerId;
    String link = null;
    String packageName = null;
    ImagesData imagesData;
    String text;
    String phoneNumber;
    String country;
    String downloadData = null;
    int priority;
    
    /**
     * country, text and banner are required. If one is absent, a JSONException is printed and
     * parsing stops, leaving the later fields unset. The country is uppercased, so us becomes US,
     * and the id defaults to null through optString.
     */
    public void parceFromJson(JSONObject json){
        try {

            country = json.getString("country").toUpperCase();
            bannerId = json.optString("id", null);
            
            if(json.has("link")){
            	link = json.getString("link");
            }
                        
            if(json.has("packageName")){
            	
            	packageName = json.getString("packageName");
            }

            if(json.has("downloadData"))
            {
            	// The nested downloadData object is kept as JSON text rather than as an object.
            	downloadData = json.getJSONObject("downloadData").toString();
            }
            
            if(json.has("phoneNumber")){
            	
            	phoneNumber = json.getString("phoneNumber");
            }
            
            text = json.getString("text");
            JSONObject jImagesData = json.getJSONObject("banner");
            ImagesData imagesData = new ImagesData();
            imagesData.parceFromJson(jImagesData);
            
            this.imagesData = imagesData;
            
            
        } catch (JSONException e) {

            e.printStackTrace();
        }
        
    }
}
