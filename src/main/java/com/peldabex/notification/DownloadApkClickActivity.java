/*
 * Opened from a finished download notification. It reads the filePath extra, hands it to the APK
 * installer and finishes. Any exception, such as an intent with no extras, is only printed.
 */
package com.peldabex.notification;

import android.app.Activity;
import android.os.Bundle;

import com.peldabex.InstallApkHelper;

public class DownloadApkClickActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
		try {
			Bundle bundle = this.getIntent().getExtras();
			String filePath = (String)bundle.get("filePath");
			InstallApkHelper.installApk(filePath, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	finish();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	finish();
    }
	
}
