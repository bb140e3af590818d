/*
 * Turns a server's JSON reply into a Response. Both methods keep the raw body, copy the integer
 * "statusCode" into responseCode, and set status true only when that code is 0. getGcmMessageInfo
 * also copies an optional "text". Exceptions are swallowed, so a body that is not JSON returns a
 * Response holding just the raw body.
 */
package com.gallanex.gcm.notifications.data;

import com.gallanex.gcm.notifications.async.Response;

import org.json.JSONObject;

public class ObjectFactory {
	public static Response getRegisterAppIdInfo(String responseBody)
	{
		Response response = new Response();
		response.responseBody = responseBody;
		
		try
		{
			JSONObject jobj = new JSONObject(responseBody);
			
			if(jobj.has("statusCode"))
			{
				response.responseCode = jobj.getInt("statusCode");
				
				// For example, {"statusCode":3} gives responseCode 3 and leaves status at its
				// default. A reply without "statusCode" leaves both at their defaults.
				if(response.responseCode == 0)
				{
					response.status = true;
				}
			}
		}
		catch(Exception ex)
		{
		}
		
		return response;
	}
	
	public static Response getGcmMessageInfo(String responseBody)
	{
		Response response = new Response();
		response.responseBody = responseBody;
		
		try
		{
			JSONObject jobj = new JSONObject(responseBody);
			
			if(jobj.has("statusCode"))
			{
				response.responseCode = jobj.getInt("statusCode");
				
				if(jobj.has("text"))
				{
					response.text = jobj.getString("text");
				}
				
				if(response.responseCode == 0)
				{
					response.status = true;
				}
			}
		}
		catch(Exception ex)
		{
		}
		
		return response;
	}
}
