package com.gallanex.gcm.notifications.data;

import android.content.Context;

import com.gallanex.gcm.notifications.PrefsSettingsHelper;
import com.gallanex.gcm.notifications.async.HttpManager;
import com.gallanex.gcm.notifications.async.Response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The gcm requests to the server saved by GcmHelper.registerInGcm. Each posts its parameters, with
 * the "request" value naming the operation, and hands the body to ObjectFactory. Blocking: callers
 * run it off the main thread (AsyncHelper).
 */
public class RemoteService
{
	private static final RemoteService instance = new RemoteService();

	private RemoteService()
	{
	}

	public static RemoteService getInstance()
	{
		return instance;
	}

	public Response registerAppId(Context context, String regId)
	{
		return ObjectFactory.getRegisterAppIdInfo(post(context, "registerAppId", "regId", regId));
	}

	public Response getGcmMessage(Context context, String messageId)
	{
		return ObjectFactory.getGcmMessageInfo(post(context, "getGcmMessage", "messageId", messageId));
	}

	/**
	 * Posts one request with the saved branch and language; returns the body, or null.
	 */
	private String post(Context context, String request, String name, String value)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", request));
		params.add(new BasicNameValuePair(name, value));
		params.add(new BasicNameValuePair("branch", PrefsSettingsHelper.getPrefSettingsBranch(context)));
		params.add(new BasicNameValuePair("lang", PrefsSettingsHelper.getPrefSettingsLanguage(context)));
		return HttpManager.jsonPostRequestString(params, context);
	}
}
