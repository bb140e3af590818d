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
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "registerAppId"));
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("branch", PrefsSettingsHelper.getPrefSettingsBranch(context)));
		params.add(new BasicNameValuePair("lang", PrefsSettingsHelper.getPrefSettingsLanguage(context)));
		String jsonResponse = HttpManager.jsonPostRequestString(params, context);
		return ObjectFactory.getRegisterAppIdInfo(jsonResponse);
	}

	public Response getGcmMessage(Context context, String messageId)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("request", "getGcmMessage"));
		params.add(new BasicNameValuePair("messageId", messageId));
		params.add(new BasicNameValuePair("branch", PrefsSettingsHelper.getPrefSettingsBranch(context)));
		params.add(new BasicNameValuePair("lang", PrefsSettingsHelper.getPrefSettingsLanguage(context)));
		String jsonResponse = HttpManager.jsonPostRequestString(params, context);
		return ObjectFactory.getGcmMessageInfo(jsonResponse);
	}
}
