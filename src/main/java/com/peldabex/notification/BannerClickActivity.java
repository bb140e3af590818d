/*
 * Runs the banner click action for the intent that launched it and finishes at once; onStart
 * finishes again.
 */
package com.peldabex.notification;

import android.app.Activity;
import android.os.Bundle;

public class BannerClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	BannerClickActionHelper.performClick(this, getIntent());
    	finish();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	finish();
    }
}
