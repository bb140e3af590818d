/*
 * Sends GET and POST requests through one shared Apache HTTP client, mostly to the server address
 * saved in the notification settings. Query pairs are sent in one of three ways: URL-encoded in
 * the address, as a form body, or packed into a JSON object prefixed with "json=". The request
 * methods return the raw HttpResponse, or null when the request threw an exception that was
 * caught. The String variants read the body as UTF-8 and return null when there is no response or
 * reading fails.
 */
package com.gallanex.gcm.notifications.async;

import android.content.Context;

import com.gallanex.gcm.notifications.PrefsSettingsHelper;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpManager {
	
	/**
	 * Built once in the static block and shared by every request; the thread-safe connection
	 * manager lets AsyncTask threads use it at the same time.
	 */
	private static final HttpClient httpClient;

	static {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, false);

		// Both timeouts are 10000 ms: one for opening the connection and one for waiting on data.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);

		ConnManagerParams.setMaxTotalConnections(params, 100);
		// Up to 100 pooled connections, and a request waits at most 30000 ms for a free one.
		ConnManagerParams.setTimeout(params, 30000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only http on port 80 and https on port 443 are registered, each using its default socket
		// factory.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(cm, params);
	}

	public static HttpResponse simpleGetRequest(List<NameValuePair> query,Context context) {
		HttpResponse resData = null;
		try {
			// The pairs become a query string, e.g. [(id,5),(lang,en)] gives "id=5&lang=en". It is
			// appended straight onto the saved server value, so that value must end with whatever
			// separator the server expects.
			String q = URLEncodedUtils.format(query, HTTP.UTF_8);
			String urlDataServer = PrefsSettingsHelper.getPrefSettingsServer(context);
			System.out.println("url = " + urlDataServer + q);
			System.out.println("query = " + query);
			HttpGet method = new HttpGet(urlDataServer + q);
			resData = httpClient.execute(method);
		} catch (Exception e) {
		}

		return resData;
	}
	
	
	public static HttpResponse simplePostRequest(String urlDataServer, String authHeader) {

		HttpResponse resData = null;
		// Only IOException is caught here, so other runtime exceptions, such as one from a
		// malformed URL, reach the caller.
		try {

			HttpPost postMethod = new HttpPost(urlDataServer);

			// The body is "json=" followed by the caller's string as it is, with no further
			// encoding.
			StringEntity se = new StringEntity("json="+authHeader, HTTP.UTF_8);
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			postMethod.setEntity(se);
			resData = httpClient.execute(postMethod);

		} catch (IOException e) {

		}

		return resData;
	}

	

	public static String simpleGetRequestString(List<NameValuePair> query,Context context) {

		HttpResponse response = simpleGetRequest(query,context);
		String resData = null;
		try {
			// If the GET returned null, getEntity throws and the catch turns that into a null
			// result.
			resData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
		}
		return resData;
	}

	public static HttpResponse simplePostRequest(List<NameValuePair> query, Context context) {

		HttpResponse resData = null;
		try {
			
			String urlDataServer = PrefsSettingsHelper.getPrefSettingsServer(context);
			System.out.println("url = " + urlDataServer);
			System.out.println("query = " + query);
			HttpPost postMethod = new HttpPost(urlDataServer);
			// The body is form-encoded UTF-8, e.g. "id=5&lang=en".
			postMethod.setEntity(new UrlEncodedFormEntity(query, HTTP.UTF_8));
			resData = httpClient.execute(postMethod);

		} catch (IOException e) {

		}

		return resData;
	}

	public static HttpResponse jsonPostRequest(List<NameValuePair> query, Context context) {

		HttpResponse resData = null;
		try {
			String urlDataServer = PrefsSettingsHelper.getPrefSettingsServer(context);
			HttpPost postMethod = new HttpPost(urlDataServer);
			System.out.println("url = " + urlDataServer);
			JSONObject holder = new JSONObject();
			// Each pair becomes a JSON string field, and a repeated name keeps only its last
			// value, e.g. (a,1),(a,2) gives {"a":"2"}.
			for (NameValuePair q : query) {
				holder.put(q.getName(), q.getValue());
			}
			System.out.println("query = " + holder.toString());
			// The body is "json=" followed by the JSON text.
			postMethod.setEntity(new StringEntity("json="+holder.toString(), HTTP.UTF_8));
			resData = httpClient.execute(postMethod);

		} catch (Exception e) {
			System.out.println(e.toString());
		}

		return resData;
	}

	public static String jsonPostRequestString(List<NameValuePair> query, Context context) {

		HttpResponse response = jsonPostRequest(query, context);
		String resData = null;
		try {
			// Reads the whole body as UTF-8; a null response from jsonPostRequest ends up in the
			// catch and gives null.
			resData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			System.out.println("resData = " + resData);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return resData;
	}
}
