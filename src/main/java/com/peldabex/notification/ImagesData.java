/*
 * Holds banner image URLs for five screen densities, read from optional JSON keys, and picks the
 * URL that matches the device density.
 */
package com.peldabex.notification;

import android.content.Context;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagesData {
    
    public String xxhdpi;
    public String xhdpi;
    public String hdpi;
    public String mdpi;
    public String ldpi;

    /**
     * A key is read only if present, so an absent density leaves its field unchanged, which is
     * null on a new object.
     */
    public void parceFromJson(JSONObject json){

        try {
            
            if(json.has("xxhdpi")) xxhdpi = json.getString("xxhdpi");
            if(json.has("xhdpi")) xhdpi = json.getString("xhdpi");
            if(json.has("hdpi")) hdpi = json.getString("hdpi");
            if(json.has("mdpi")) mdpi = json.getString("mdpi");
            if(json.has("ldpi")) ldpi = json.getString("ldpi");
            
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
    
    /**
     * densityDpi must exactly equal one of the five bucket constants. Any other value falls to
     * default and keeps the xxhdpi URL. The chosen field can be null when the JSON lacked that
     * key, even if other densities were given.
     */
    public String getCurDpiImageUrl(Context context){

    	String image = xxhdpi;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dpi = dm.densityDpi;
        switch(dpi){
            case DisplayMetrics.DENSITY_XXHIGH:
                image = xxhdpi;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                image = xhdpi;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                image = hdpi;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                image = mdpi;
                break;
            case DisplayMetrics.DENSITY_LOW:
                image = ldpi;
                break;
            default:

                break;
        }

    	return image;
    }
}
