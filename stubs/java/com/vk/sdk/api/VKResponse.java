/*
 * Stand-in for the VK SDK's response (com.vk.sdk.api.VKResponse), which no registry serves: the API's
 * answer as JSON, {"response": ...}.
 */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse
{
    public VKRequest request;
    public JSONObject json;
    public String responseString;
}
