/*
 * Runs GCM registration and backend calls off the main thread with AsyncTask and delivers each
 * Response to the caller's listener on the main thread. registerInGcm gets a registration ID,
 * stores it, then starts registerAppId to report it to the backend. Only a successful backend
 * reply marks the app as registered there.
 */
package com.gallanex.gcm.notifications.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.gallanex.gcm.notifications.GcmHelper;
import com.gallanex.gcm.notifications.data.RemoteService;

public class AsyncHelper {
	
	/**
	 * Created on the first registration and reused after that.
	 */
	private static GoogleCloudMessaging gcm = null;
	
	public static void registerInGcm(final Context context,final IResponseListener listener){
	
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {

			@Override
			protected Response doInBackground(Void... params) {
				
				Response response = new Response();
				response.status = false;
				try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				
				// register blocks on the network, which is why it runs in doInBackground; a
				// failure jumps to the catch and leaves status false and responseBody unset.
				String regid = gcm.register(GcmHelper.SENDER_ID);
				GcmHelper.storeRegistrationId(context, regid);
				
				// Backend registration runs as its own task whose result is ignored here, so this
				// task reports success as soon as the ID is stored.
				AsyncHelper.registerAppId(context,regid, new IResponseListener(){
					@Override
					public void result(Response responseRegistr) {
					}
				});
				response.responseBody = regid;
				response.status = true;
				
				}catch (Exception e) { 
					e.printStackTrace(); 
				} 
				return response;	
			}
	
			@Override
			protected void onPostExecute(Response response) {
				listener.result(response);
			}
		};
		task.execute();
	}
	
	
	public static void getGcmMessage(final Context context,final String messageId,final IResponseListener listener){
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {

			@Override
			protected Response doInBackground(Void... params) {
				return RemoteService.getInstance().getGcmMessage(context,messageId);
			}

			@Override
			protected void onPostExecute(Response response) {
				listener.result(response);
			}
		};
		task.execute();
	}
	
	public static void registerAppId(final Context context,final String regId,final IResponseListener listener){
		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {

			@Override
			protected Response doInBackground(Void... params) {
				return RemoteService.getInstance().registerAppId(context,regId);
			}

			@Override
			protected void onPostExecute(Response response) {
				listener.result(response);
				// The flag is set only after the listener has run, and only when the backend
				// reported success.
				if(response.status){
					GcmHelper.setPropertyRegisteredAtBackend(context, true);
				}
			}
		};
		task.execute();
	}
}
